/*
 * On each broadcast, has the database helper pick a word of the day and leave it in the shared
 * application object. It then copies that word's id, text, meaning, sound and dictionary type into
 * a DicEntity. It posts a notification that opens DicDetailActivity with this entity when tapped
 * and marks the launch as coming from a notification. On API 26 and later the channel is created
 * first, because a notification posted to a channel that does not exist is not shown.
 */
package com.example.backup;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dalvenex.DatabaseHelper;
import com.dalvenex.DicDetailActivity;
import com.dalvenex.DicEntity;
import com.dalvenex.R;
import com.example.util.MyApplication;
import com.example.util.PaidUtil;

public class WordOfDayReceiver extends BroadcastReceiver {
    DatabaseHelper databaseHelper;
    MyApplication MyApp;

    @Override
    public void onReceive(Context context, Intent intent) {
        databaseHelper = new DatabaseHelper(context);
        MyApp = MyApplication.getAppInstance();
        // getWordOfDay stores a random word in MyApp, and the word-of-day getters below read it.
        databaseHelper.getWordOfDay();
        DicEntity dicEntity = new DicEntity();
        dicEntity.setId(MyApp.getWodId());
        dicEntity.setWord(MyApp.getWod());
        // The meaning is looked up in a separate query, using the word id converted to a string.
        dicEntity.setMean(databaseHelper.getWordOfDayMean(String.valueOf(MyApp.getWodId())));
        // Favourite and history are fixed values here and are not read from the database.
        dicEntity.setFav(0);
        dicEntity.setHis(1);
        dicEntity.setSound(MyApp.getWodSound());
        dicEntity.setDicType(MyApp.getWodDicType());
        Intent notifyIntent = new Intent(context, DicDetailActivity.class);
        notifyIntent.putExtra("dic", dicEntity);
        notifyIntent.putExtra("pos", 0);
        notifyIntent.putExtra("isFromNotification", true);
        // The word id is the request code, so each word gets its own PendingIntent; for the same
        // word, PaidUtil's flags decide whether the stored extras are replaced.
        PendingIntent contentIntent = PendingIntent.getActivity(context, dicEntity.getId(), notifyIntent, PaidUtil.pendingIntentFlag);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same string serves as the channel id here and in the builder below, so the
        // notification lands in the channel created in this block.
        String channelId = context.getString(R.string.notification_channel_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelHelper.prepare();
            NotificationChannel notificationChannel =
                    NotificationChannelHelper.create(channelId,
                            context.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableVibration(true);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            notificationChannel.setSound(RingtoneManager.getDefaultUri(
                    RingtoneManager.TYPE_NOTIFICATION),
                    audioAttributes);
            // Creating a channel that already exists does not change its importance or sound, so
            // later edits to those settings here do not reach existing installs.
            nm.createNotificationChannel(notificationChannel);
        }

        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setTicker(context.getResources().getString(R.string.menu_word))
                .setContentText(MyApp.getWod())
                .setContentIntent(contentIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setOnlyAlertOnce(false)
                .build();

        // The id is always 0, so each new word notification replaces the previous one, and it
        // alerts again because it is not set to alert only once.
        nm.notify(0, notification);
    }

}
