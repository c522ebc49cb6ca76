/*
 * Exercises the settings screen opened from the drawer, together with the work it schedules.
 * Helpers open the settings, read the toolbar parent's background colour as the theme marker, and
 * keep only those AlarmManager alarms whose PendingIntent targets a given receiver. Export, clear
 * and restore share the backup file that ExportImportUtil returns: export shares it through a
 * chooser, clear can delete it, and restore reads any file fed back as a picker result. Other
 * tests cover night mode, keep-screen-on, the font dialog, BackupActivity after a BackupUtil run,
 * the daily word reminder, and the daily backup alarm at first start and after boot.
 */
package com.dalvenex;

import static com.dalvenex.DrawerTest.drawer;
import static com.dalvenex.DrawerTest.text;
import static com.dalvenex.WordListTest.rowView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import com.example.backup.BackupUtil;
import com.example.backup.WordOfDayReceiver;
import com.example.util.DateFormatUtil;
import com.example.util.ExportImportUtil;
import com.example.util.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Settings, export and restore, clearing, the backup screen, the alarms. */
public class SettingsTest extends AppTestBase {

    static SettingActivity openSettings(MainActivity main) {
        return start(SettingActivity.class, drawer(main, R.id.menu_go_setting));
    }

    static int background(Activity activity) {
        // The toolbar's parent must carry a ColorDrawable background, and its colour tells the day
        // and night layouts apart.
        return ((ColorDrawable) ((View) activity.findViewById(R.id.toolbar).getParent()).getBackground()).getColor();
    }

    static List<ScheduledAlarm> alarmsFor(Class<?> receiver) {
        List<ScheduledAlarm> alarms = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) appContext().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // An alarm belongs to the receiver when the saved intent of its PendingIntent names
            // that class; all other alarms are skipped.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    static Context appContext() {
        // Alarms and notifications are read through the application instance, not through a single
        // activity.
        return MyApplication.getAppInstance();
    }

    @Test
    public void nightModeRelaunchesWithNightLayouts() {
        MainActivity main = startMain();
        SettingActivity settings = openSettings(main);
        int day = background(settings);
        ((CompoundButton) settings.findViewById(R.id.nightModeCheckBox)).setChecked(true);
        // Checking night mode relaunches SettingActivity; the new instance shows night_background,
        // and a later MainActivity start keeps that colour.
        int night = background(next(settings, SettingActivity.class));
        assertEquals(main.getColor(R.color.night_background), night);
        assertTrue(day != night);
        assertEquals(night, background(startMain()));
    }

    @Test
    public void keepScreenOnSetsTheWindowFlag() {
        MainActivity main = startMain();
        // The FLAG_KEEP_SCREEN_ON bit is clear before the setting, and it is checked on a newly
        // started MainActivity afterwards.
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ((CompoundButton) openSettings(main).findViewById(R.id.screenStayCheckBox)).setChecked(true);
        assertTrue((startMain().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void fontDialogStoresTheSizes() {
        SettingActivity settings = openSettings(startMain());
        int[] sizes = {SettingActivity.FontSmall, SettingActivity.FontDefault, SettingActivity.FontLarge};
        int checked = 0;
        // Items are picked from 2 down to 0; each reopening must show the previous pick checked,
        // and the first opening shows item 0.
        for (int item = 2; item >= 0; item--) {
            settings.findViewById(R.id.fontLayout).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(checked, dialog.getListView().getCheckedItemPosition());
            checked = item;
            // Picking an item stores sizes[item] at once and closes the dialog; for example, item
            // 2 stores FontLarge.
            dialog.getListView().performItemClick(null, item, item);
            assertEquals(sizes[item], app.getFont());
            assertFalse(dialog.isShowing());
        }
    }

    static File export(MainActivity main, SettingActivity settings) throws Exception {
        settings.findViewById(R.id.moveLayout).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        // The chooser wraps the share intent in EXTRA_INTENT, and its EXTRA_STREAM must be a
        // content Uri; the test reads the same file through getLogFile().
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        return ExportImportUtil.getInstance(main).getLogFile();
    }

    static void clear(SettingActivity settings, boolean file) {
        settings.findViewById(R.id.clearLayout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.checkBox)).setChecked(file);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void restore(SettingActivity settings, File file) {
        settings.findViewById(R.id.restoreLayout).performClick();
        Intent picker = shadowOf(settings).getNextStartedActivity();
        // The picker reply carries a file Uri, and idle() lets the restore finish before the
        // caller checks it.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    @Test
    public void exportClearAndRestoreFromTheFile() throws Exception {
        MainActivity main = startMain();
        SettingActivity settings = openSettings(main);
        settings.findViewById(R.id.moveLayout).performClick();
        // Export before a purchase opens PaidActivity instead of sharing.
        next(settings, PaidActivity.class);
        purchase();
        rowView(main, 1).findViewById(R.id.fav_list_btn).performClick();
        rowView(main, 2).findViewById(R.id.fav_list_btn).performClick();
        DatabaseHelper db = new DatabaseHelper(main);
        // Two favourites plus one note give the three DataList entries counted below, and the font
        // travels in SettingList.
        db.addNote(3, "Abram's new name?");
        app.saveFont(SettingActivity.FontLarge);

        File file = export(main, settings);
        JSONObject backup = new JSONObject(new String(Files.readAllBytes(file.toPath())));
        assertEquals(3, backup.getJSONArray("DataList").length());
        assertEquals(SettingActivity.FontLarge, backup.getJSONObject("SettingList").getInt("Font"));

        // Clearing without the checkbox empties the update records but keeps the file; FontSmall
        // is then set so the restore is seen bringing FontLarge back.
        clear(settings, false);
        assertTrue(db.getUpdateRecords().isEmpty());
        assertTrue(file.exists());
        app.saveFont(SettingActivity.FontSmall);

        restore(settings, file);
        assertEquals(2, db.getAllFav().size());
        assertEquals("Abram's new name?", db.getNote(3));
        assertEquals(SettingActivity.FontLarge, app.getFont());

        // With the checkbox set, the file is deleted as well.
        clear(settings, true);
        assertTrue(db.getUpdateRecords().isEmpty());
        assertFalse(file.exists());
    }

    @Test
    public void fileThatIsNoBackupChangesNothing() throws Exception {
        MainActivity main = startMain();
        purchase();
        app.saveFont(SettingActivity.FontDefault);
        File other = new File(main.getCacheDir(), "notes.txt");
        try (FileWriter writer = new FileWriter(other)) {
            writer.write("not a backup");
        }
        // A plain text file is picked for restore: the "does not supported" toast shows, and
        // neither the records nor the font change.
        restore(openSettings(main), other);
        assertTrue(ShadowToast.showedToast("Your selected file does not supported."));
        assertTrue(new DatabaseHelper(main).getUpdateRecords().isEmpty());
        assertEquals(SettingActivity.FontDefault, app.getFont());
    }

    @Test
    public void backupScreenShowsTheLastBackupAndRestoresIt() {
        MainActivity main = startMain();
        purchase();
        SettingActivity settings = openSettings(main);
        settings.findViewById(R.id.importExportLayout).performClick();
        BackupActivity backup = next(settings, BackupActivity.class);
        // Before any backup, both the label and the restore button report no_backup.
        assertEquals(main.getString(R.string.no_backup), text(backup, R.id.tvLastBackup));
        backup.findViewById(R.id.btnRestore).performClick();
        assertEquals(main.getString(R.string.no_backup), ShadowToast.getTextOfLatestToast());

        DatabaseHelper db = new DatabaseHelper(main);
        db.addFav(1, 7);
        // Calling onReceive directly makes a backup, sets the backup flag and version code 1, and
        // the label then shows last_backup followed by the formatted date.
        new BackupUtil().onReceive(main, new Intent());
        assertTrue(app.isbackUp());
        assertEquals(1, app.getVersionCode());
        settings.findViewById(R.id.importExportLayout).performClick();
        backup = next(settings, BackupActivity.class);
        assertEquals(main.getString(R.string.last_backup) + " " + DateFormatUtil.getInstance().getBookmarkTime(app.getLastBackupDate()),
                text(backup, R.id.tvLastBackup));

        // The favourite that existed at backup time is deleted, and restore brings Daniel back.
        db.deleteFav(7);
        backup.findViewById(R.id.btnRestore).performClick();
        assertEquals("Daniel", db.getAllFav().get(0).getWord());
    }

    @Test
    public void reminderSwitchAndTimePickerScheduleTheDailyWord() {
        SettingActivity settings = openSettings(startMain());
        CompoundButton reminder = settings.findViewById(R.id.wordCheckBox);
        // Turning the reminder on schedules exactly one WordOfDayReceiver alarm repeating every
        // day, and turning it off cancels it.
        reminder.setChecked(true);
        List<ScheduledAlarm> alarms = alarmsFor(WordOfDayReceiver.class);
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.get(0).interval);
        reminder.setChecked(false);
        assertTrue(alarmsFor(WordOfDayReceiver.class).isEmpty());

        settings.findViewById(R.id.wordRelativeLayout).performClick();
        // The time picker is shown through a fragment transaction, so pending transactions are run
        // before looking it up by its tag.
        settings.getFragmentManager().executePendingTransactions();
        assertNotNull(settings.getFragmentManager().findFragmentByTag("Timepickerdialog"));
        // onTimeSet is called directly with 7:05; it must turn the reminder on, store the hour and
        // minute, and reschedule one alarm.
        settings.onTimeSet(null, 7, 5);
        assertTrue(text(settings, R.id.textWord).endsWith("7:05"));
        assertTrue(reminder.isChecked());
        assertEquals(7, app.getHour());
        assertEquals(5, app.getMinute());
        alarms = alarmsFor(WordOfDayReceiver.class);
        assertEquals(1, alarms.size());
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarms.get(0).triggerAtTime);
        assertEquals(7, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, next.get(Calendar.MINUTE));
        long wait = alarms.get(0).triggerAtTime - System.currentTimeMillis();
        // The trigger is at 07:05 and lies between now and one day ahead, so it is the next 07:05
        // and never one in the past.
        assertTrue(wait > 0 && wait <= AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void reminderPostsARandomWordThatOpensItsDetail() {
        // Calling the receiver directly posts a notification whose text is the stored word of the
        // day; its content intent opens that word's detail.
        new WordOfDayReceiver().onReceive(appContext(), new Intent());
        NotificationManager manager = (NotificationManager) appContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getWod(), notification.extras.getString(Notification.EXTRA_TEXT));
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        DicDetailActivity detail = start(DicDetailActivity.class, intent);
        assertEquals(app.getWod(), text(detail, R.id.tvWord));
    }

    @Test
    public void firstStartAndBootScheduleTheDailyBackup() {
        startMain();
        assertEquals(1, alarmsFor(BackupUtil.class).size());
        AlarmManager alarmManager = (AlarmManager) appContext().getSystemService(Context.ALARM_SERVICE);
        // After the alarm is cancelled, a second start schedules nothing; the boot broadcast,
        // limited to the app's package, schedules it again.
        alarmManager.cancel(alarmsFor(BackupUtil.class).get(0).operation);
        startMain();
        assertTrue(alarmsFor(BackupUtil.class).isEmpty());

        appContext().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage("com.dalvenex"));
        idle();
        assertEquals(1, alarmsFor(BackupUtil.class).size());
    }
}
