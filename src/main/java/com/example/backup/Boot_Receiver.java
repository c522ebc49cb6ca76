/*
 * When it receives a broadcast, schedules a repeating wake-up alarm that sends a broadcast to
 * BackupUtil once a day at the hour and minute held in resources. It uses the same intent and
 * request code 0 each time, so scheduling again replaces the earlier alarm instead of adding a
 * second one.
 */
package com.example.backup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvenex.R;
import com.example.util.PaidUtil;

import java.util.Calendar;

public class Boot_Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent alarmIntent = new Intent(context, BackupUtil.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PaidUtil.pendingIntentFlag);
        Calendar calendar = Calendar.getInstance();
        Calendar currentTime = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, context.getResources().getInteger(R.integer.hour));
        calendar.set(Calendar.MINUTE, context.getResources().getInteger(R.integer.minute));
        calendar.set(Calendar.SECOND, 0);
        long currentT = currentTime.getTimeInMillis();
        long alarmT = calendar.getTimeInMillis();
        // If today's time has already passed, the first run moves to tomorrow; with a resource
        // time of 02:00 and a current time of 10:30, the first alarm is tomorrow at 02:00.
        if (alarmT < currentT) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            alarmT = calendar.getTimeInMillis();
        }
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmT, AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
