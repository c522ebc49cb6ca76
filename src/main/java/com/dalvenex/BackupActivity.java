/*
 * Reads the backup state from MyApplication to say when the last backup was made. On Restore it
 * asks ExportImportUtil for the backup file, parses it into UpdateRecord items and hands them to
 * DatabaseHelper to apply. The file reading and the database update both run inside the click
 * handler, on the main thread.
 */
package com.dalvenex;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.item.UpdateRecord;
import com.example.util.DateFormatUtil;
import com.example.util.ExportImportUtil;
import com.example.util.MyApplication;

import java.io.File;
import java.util.List;

/**
 * Shows when the local backup file was last written and restores the records from it.
 */
public class BackupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.backup));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        MyApplication MyApp = MyApplication.getAppInstance();
        TextView tvLastBackup = findViewById(R.id.tvLastBackup);
        // The flag decides whether the stored backup date means anything; without it the screen
        // says there is no backup instead of formatting a time.
        if (MyApp.isbackUp()) {
            tvLastBackup.setText(getString(R.string.last_backup) + " "
                    + DateFormatUtil.getInstance().getBookmarkTime(MyApp.getLastBackupDate()));
        } else {
            tvLastBackup.setText(getString(R.string.no_backup));
        }

        findViewById(R.id.btnRestore).setOnClickListener(view -> {
            File file = ExportImportUtil.getInstance(getApplicationContext()).getLogFile();
            // A null file means there is nothing to restore, so the method returns before any
            // reading.
            if (file == null) {
                Toast.makeText(this, getString(R.string.no_backup), Toast.LENGTH_SHORT).show();
                return;
            }
            List<UpdateRecord> result = ExportImportUtil.getInstance(getApplicationContext()).readArray(file);
            // An empty parse skips the database update, but the restore toast below still shows.
            if (result.size() > 0) {
                new DatabaseHelper(getApplicationContext()).updateRecords(result);
            }
            Toast.makeText(this, getString(R.string.back_up_restore), Toast.LENGTH_LONG).show();
        });
    }
}
