/*
 * Settings screen that reads and writes user preferences through the shared MyApplication
 * instance, and runs backup, restore, local data clearing and a daily reminder alarm. onCreate
 * picks a day or night layout and binds each row to a listener, and those listeners call the
 * private helpers below. Export turns database update records into one JSON array file and shares
 * it. Restore copies a picked document into app storage and passes its parsed records back to
 * DatabaseHelper. The reminder time is stored in MyApplication, and setReminder and cancelReminder
 * each rebuild the same broadcast PendingIntent from reminderRequestCode.
 */
package com.dalvenex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.example.backup.WordOfDayReceiver;
import com.example.item.UpdateRecord;
import com.example.util.ExportImportUtil;
import com.example.util.MyApplication;
import com.example.util.PaidUtil;
import com.example.util.SwitchButton;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingActivity extends AppCompatActivity implements
        TimePickerDialog.OnTimeSetListener {

    /**
     * Font sizes stored through MyApp.saveFont; the font dialog maps them to the choice indexes 0,
     * 1 and 2.
     */
    public static final int FontSmall = 18;
    public static final int FontDefault = 22;
    public static final int FontLarge = 40;

    SwitchButton nightModeCheckBox, screenStayCheckBox, wordOfDayCheckBox;
    TextView textWord;
    Context context = this;
    RelativeLayout lyt_font, lyt_move, lyt_restore, lyt_cleardata, lyt_backup,
            lyt_word;
    /**
     * mTime, mHour and mMinute hold the reminder time last shown in textWord.
     */
    private String mTime;
    private int mHour, mMinute;
    MyApplication MyApp;
    DatabaseHelper dbHelper;
    int versionCode;
    private File file;
    AlarmManager mAlarmManager;
    PendingIntent mPendingIntent;
    /**
     * Request code shared by setReminder and cancelReminder; both must use the same value for a
     * cancel to match the scheduled alarm.
     */
    int reminderRequestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp = MyApplication.getAppInstance();
        // The layout is chosen only here, so a night-mode change shows only after the activity is
        // started again.
        if (MyApp.getNight()) {
            setContentView(R.layout.activity_setting_n);
        } else {
            setContentView(R.layout.activity_setting);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.menu_setting));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // If the package lookup fails, versionCode stays 0, and exportData later saves that 0.
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        dbHelper = new DatabaseHelper(getApplicationContext());
        file = ExportImportUtil.getInstance(getApplicationContext()).getLogFile();

        screenStayCheckBox = findViewById(R.id.screenStayCheckBox);
        nightModeCheckBox = findViewById(R.id.nightModeCheckBox);
        wordOfDayCheckBox = findViewById(R.id.wordCheckBox);
        textWord = findViewById(R.id.textWord);

        lyt_font = findViewById(R.id.fontLayout);
        lyt_move = findViewById(R.id.moveLayout);
        lyt_restore = findViewById(R.id.restoreLayout);
        lyt_cleardata = findViewById(R.id.clearLayout);
        lyt_backup = findViewById(R.id.importExportLayout);
        lyt_word = findViewById(R.id.wordRelativeLayout);

        screenStayCheckBox.setChecked(MyApp.getKeep());
        nightModeCheckBox.setChecked(MyApp.getNight());

        screenStayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                MyApp.saveKeep(isChecked);
            }
        });

        nightModeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                MyApp.saveNight(isChecked);
                // Starting the same intent creates a new instance whose onCreate reads the saved
                // night flag and loads the other layout; this instance is not finished.
                startActivity(getIntent());
            }
        });

        lyt_font.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final CharSequence[] items = {"Small", "Normal", "Large"};
                int select = 0;
                int font = MyApp.getFont();

                // Maps the stored size to the preselected index: 0 or 18 gives 0, 22 gives 1, 40
                // gives 2, and any other value falls back to 1 (Normal).
                switch (font) {
                    case 0:
                    case FontSmall:
                        select = 0;
                        break;

                    case FontDefault:
                        select = 1;
                        break;

                    case FontLarge:
                        select = 2;
                        break;

                    default:
                        select = 1;
                        break;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                builder.setTitle("Font Size");
                builder.setSingleChoiceItems(items, select, onclickdialog);
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        lyt_move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the paid flag is set, only purchasers reach the export; everyone else is
                // sent to PaidActivity.
                if (PaidUtil.IS_MOVE_BACK_UP) {
                    if (MyApp.isPurchased()) {
                        exportData();
                    } else {
                        goPaidActivity();
                    }
                } else {
                    exportData();
                }
            }
        });

        lyt_restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PaidUtil.IS_RESTORE_BACK_UP) {
                    if (MyApp.isPurchased()) {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.setType("*/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // Request code 1 is the value onActivityResult matches to run the restore.
                        startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 1);
                    } else {
                        goPaidActivity();
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 1);
                }
            }
        });

        lyt_cleardata.setOnClickListener(new RelativeLayout.OnClickListener() {

            @Override
            public void onClick(View v) {

                LayoutInflater layoutinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View promptUserView = layoutinflater.inflate(R.layout.row_local_remove, null, false);
                final CheckBox myCheckBox = promptUserView.findViewById(R.id.checkBox);

                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                builder.setTitle(getString(R.string.clear_local));
                builder.setMessage(getString(R.string.clear_local_msg));
                builder.setView(promptUserView);

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The box decides only whether the stored settings file is deleted; the
                        // database update records are removed either way, and a null or empty list
                        // skips the delete call.
                        if (myCheckBox.isChecked()) {
                            ExportImportUtil.getInstance(SettingActivity.this).deleteLogFile("bible_names_dictionary.setting");
                        }
                        List<UpdateRecord> result = dbHelper.getUpdateRecords();
                        if (result != null && result.size() > 0) {
                            dbHelper.updateRecordsDelete(result);
                        }
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        lyt_backup.setOnClickListener(new RelativeLayout.OnClickListener() {

            @Override
            public void onClick(View view) {
                isCheckActivity(PaidUtil.IS_BACK_UP, BackupActivity.class);
            }
        });

        // The switch is set before its listener is attached, so restoring the saved state neither
        // reschedules nor cancels the alarm.
        wordOfDayCheckBox.setChecked(MyApp.getReminder());
        setTime();

        wordOfDayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                MyApp.saveIsReminder(isChecked);
                if (isChecked) setReminder();
                else cancelReminder();
            }
        });

        lyt_word.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar now = Calendar.getInstance();
                // The picker opens at the current clock time in 24-hour mode, not at the saved
                // reminder time; onTimeSet receives the choice.
                TimePickerDialog tpd = TimePickerDialog.newInstance(SettingActivity.this,
                        now.get(Calendar.HOUR_OF_DAY),
                        now.get(Calendar.MINUTE),
                        true);
                tpd.setThemeDark(false);
                tpd.show(getFragmentManager(), "Timepickerdialog");
            }
        });
    }

    /**
     * Builds the label from the saved hour and minute, and pads only the minute: 7 and 5 give
     * 7:05, while 14 and 30 give 14:30.
     */
    private void setTime() {
        mHour = MyApp.getHour();
        mMinute = MyApp.getMinute();
        if (mMinute < 10) mTime = mHour + ":0" + mMinute;
        else mTime = mHour + ":" + mMinute;
        textWord.setText(getString(R.string.menu_word) + " :- " + mTime);
    }

    /**
     * Opens cls directly unless isPaid is true and the user has not purchased; in that case
     * PaidActivity opens instead.
     */
    private void isCheckActivity(boolean isPaid, @SuppressWarnings("rawtypes") Class cls) {
        if (isPaid) {
            if (MyApp.isPurchased()) {
                goOtherActivity(cls);
            } else {
                goPaidActivity();
            }
        } else {
            goOtherActivity(cls);
        }
    }

    private void goPaidActivity() {
        Intent intent = new Intent(this, PaidActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing PaidActivity in the task and removes the
        // activities above it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @SuppressWarnings("rawtypes")
    private void goOtherActivity(Class cls) {
        Intent intent = new Intent(this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow goes through onBackPressed, so it also starts MainActivity.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Single-choice listener for the font dialog: index 0, 1 or 2 is saved as FontSmall,
     * FontDefault or FontLarge and the dialog closes; any other index does nothing.
     */
    DialogInterface.OnClickListener onclickdialog = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int item) {
            if (item == 0) {
                MyApp.saveFont(FontSmall);
                dialog.dismiss();
            } else if (item == 1) {
                MyApp.saveFont(FontDefault);
                dialog.dismiss();
            } else if (item == 2) {
                MyApp.saveFont(FontLarge);
                dialog.dismiss();
            }
        }
    };

    /**
     * Serialises every update record to a JSON object and writes them as one array through
     * ExportImportUtil. It then records the backup date, backup flag and version code in MyApp and
     * offers the file to other apps through a share chooser.
     */
    private void exportData() {

        List<UpdateRecord> result = dbHelper.getUpdateRecords();
        List<JSONObject> list = new ArrayList<>();

        for (UpdateRecord record : result) {
            // Values are quoted so that user text cannot break the JSON structure
            String data = "{'id':" + JSONObject.quote(String.valueOf(record.getId())) + ",";
            // Holds only the non-null optional fields so the switch below can join them with
            // commas; note and note_date travel together as one entry.
            List<String> fields = new ArrayList<>();

            if (record.getFavourite() != null) {
                fields.add("'favourite':" + JSONObject.quote(String.valueOf(record.getFavourite())));
            }

            if (record.getHistory() != null) {
                fields.add("'history':" + JSONObject.quote(String.valueOf(record.getHistory())));
            }

            if (record.getNote() != null) {
                fields.add("'note':" + JSONObject.quote(String.valueOf(record.getNote()))
                        + ",'note_date':" + JSONObject.quote(String.valueOf(record.getNoteDate())));
            }

            // A record with no optional fields keeps its trailing comma and gets no closing brace,
            // so parsing throws and that record is logged and left out.
            switch (fields.size()) {
                case 1:
                    data = data + fields.get(0) + "}";
                    break;

                case 2:
                    data = data + fields.get(0) + ", " + fields.get(1) + "}";
                    break;

                case 3:
                    data = data + fields.get(0) + ", " + fields.get(1) + ", " + fields.get(2) + "}";
                    break;

                default:
                    break;
            }

            try {
                // org.json accepts the single-quoted keys built above and stores them as ordinary
                // keys.
                JSONObject json = new JSONObject(data);
                list.add(json);
            } catch (Throwable t) {
                Log.e("ExportDialog", "Could not parse malformed JSON: " + data);
            }
        }

        JSONArray jsArray = new JSONArray(list);
        file = ExportImportUtil.getInstance(getApplicationContext()).writeArray(jsArray);
        MyApp.setLastBackupDate(System.currentTimeMillis());
        MyApp.setIsbackUp(true);
        MyApp.setVersionCode(versionCode);
        // The authority string must match a FileProvider declared in the app manifest, or
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, "com.dalvenex.fileprovider", file);
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("multipart/*");

        // The file is shared as a content URI in EXTRA_STREAM, and the chooser title is empty.
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(emailIntent, ""));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, from the restore picker, is handled; a cancelled pick only writes a
        // log line.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    gDriveRestore(uri);
                } else {
                    Log.e("else", "YES");
                }
                break;
        }
    }

    /**
     * Copies the picked document over the app's .setting file in internal storage, parses it with
     * ExportImportUtil.readArray and writes the records to the database. It shows a success toast,
     * or a failure toast on a file or I/O error.
     */
    private void gDriveRestore(Uri uri) {
        try {
            File myFile = new File(getFilesDir().getAbsolutePath() + File.separator + "bible_names_dictionary" + ".setting");
            if (!myFile.exists()) {
                // mkdir makes sure the files directory exists before createNewFile runs.
                myFile.getParentFile().mkdir();
                myFile.createNewFile();
            }
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(myFile)) {
                byte[] buf = new byte[1024];
                int len;

                // Copies in 1 KB chunks until read returns -1 at end of stream; try-with-resources
                // closes both streams even if a write fails.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }

            List<UpdateRecord> result = ExportImportUtil.getInstance(getApplicationContext()).readArray(myFile);

            // A null or empty parse result leaves the database untouched but still shows the
            // success toast.
            if (result != null && result.size() > 0) {
                dbHelper.updateRecords(result);
            }

            Toast.makeText(this, getString(R.string.back_up_restore), Toast.LENGTH_LONG).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.restore_failed), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.restore_failed), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling finishes this activity, MainActivity is started with
        // CLEAR_TOP, so activities above any existing instance are removed.
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        mHour = hourOfDay;
        mMinute = minute;

        if (mMinute < 10) mTime = mHour + ":0" + mMinute;
        else mTime = mHour + ":" + mMinute;
        textWord.setText(getString(R.string.menu_word) + " :-  " + mTime);
        MyApp.saveHour(mHour);
        MyApp.saveMinute(mMinute);

        // Any alarm already scheduled is cancelled first, then the reminder is forced on and the
        // switch updated to match, so every picked time schedules an alarm at the new time.
        if (MyApp.getReminder()) cancelReminder();
        MyApp.saveIsReminder(true);
        wordOfDayCheckBox.setChecked(MyApp.getReminder());
        setReminder();
    }

    private void setReminder() {
        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, WordOfDayReceiver.class);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        mPendingIntent = PendingIntent.getBroadcast(this, reminderRequestCode, intent, PaidUtil.pendingIntentFlag);
        Calendar calendar = Calendar.getInstance();
        Calendar now = Calendar.getInstance();

        // Example: at 21:00 with a saved time of 8:30, the calendar becomes today at 08:30. That
        // is earlier than now, so it moves to tomorrow at 08:30, and the alarm then repeats every
        // INTERVAL_DAY.
        calendar.set(Calendar.HOUR_OF_DAY, MyApp.getHour());
        calendar.set(Calendar.MINUTE, MyApp.getMinute());
        calendar.set(Calendar.SECOND, 0);

        long currentTime = now.getTimeInMillis();
        long reminderTime = calendar.getTimeInMillis();

        // Move to tomorrow if the chosen time has already passed today
        if (reminderTime < currentTime) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            reminderTime = calendar.getTimeInMillis();
        }
        // RTC_WAKEUP fires on wall-clock time and wakes the device; setRepeating replaces any
        // alarm already set with an equal PendingIntent.
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, reminderTime, AlarmManager.INTERVAL_DAY, mPendingIntent);
    }

    private void cancelReminder() {
        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, WordOfDayReceiver.class);
        // This PendingIntent must equal the one from setReminder, with the same request code and
        // target class. Intent flags are not part of that comparison, so leaving out
        // FLAG_INCLUDE_STOPPED_PACKAGES still matches.
        mPendingIntent = PendingIntent.getBroadcast(this, reminderRequestCode, intent, PaidUtil.pendingIntentFlag);
        mAlarmManager.cancel(mPendingIntent);
    }
}
