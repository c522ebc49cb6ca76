/*
 * Each time this receiver fires, it reads every update record from the database and builds one
 * JSON object per record, holding only the fields that are set. It writes them through
 * ExportImportUtil as the backup file, then stores the backup time, a backup flag and the app's
 * version code in the application object. onReceive fills the fields that exportData reads, so
 * exportData depends on onReceive running first.
 */
package com.example.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dalvenex.DatabaseHelper;
import com.example.item.UpdateRecord;
import com.example.util.ExportImportUtil;
import com.example.util.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackupUtil extends BroadcastReceiver {

    DatabaseHelper dbHelper;
    private MyApplication AppC;
    Context context;
    private File file;
    int versionCode;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        dbHelper = new DatabaseHelper(context);
        AppC = MyApplication.getAppInstance();
        // getLogFile returns null when no backup exists yet, and exportData replaces this value
        // with the file it writes.
        file = ExportImportUtil.getInstance(context).getLogFile();
        try {
            // If the package lookup fails, versionCode keeps its previous value (0 on a fresh
            // instance), and that value is still saved below.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The date and flag are saved after the export whether or not any record made it into the
        // file, because parse failures are only logged.
        exportData();
        AppC.setLastBackupDate(System.currentTimeMillis()); // SAVE CURRENT DATE TIME
        AppC.setIsbackUp(true);

        AppC.setVersionCode(versionCode);
    }

    // EXPORT ALL DATA
    private void exportData() {
        List<UpdateRecord> fullList = dbHelper.getUpdateRecords();
        List<JSONObject> jsonObjects = new ArrayList<>();
        for (UpdateRecord currentEntry : fullList) {
            // The record is built as text with single quotes, which Android's JSONObject parser
            // accepts; the id is written as a quoted string.
            String jsonString = "{'id':'" + currentEntry.getId() + "',";
            List<String> valueList = new ArrayList<>();
            if (currentEntry.getFavourite() != null)
                valueList.add("'favourite':'" + currentEntry.getFavourite() + "'");

            if (currentEntry.getHistory() != null)
                valueList.add("'history':'" + currentEntry.getHistory() + "'");

            if (currentEntry.getNote() != null) {
                // Only the note goes through JSONObject.quote, so quotes or newlines in it cannot
                // break the text; favourite, history and note_date are inserted as they are.
                valueList.add("'note':" + JSONObject.quote(currentEntry.getNote()) + ",'note_date':'" + currentEntry.getNoteDate() + "'");
            }

            // For example, id 7 with favourite 1 and a note gives two entries, so the text becomes
            // {'id':'7','favourite':'1', 'note':"...",'note_date':'...'}. A record with none of
            // the three fields is left ending in a comma and is dropped by the parse below.
            switch (valueList.size()) {
                case 1:
                    jsonString += (valueList.get(0) + "}");
                    break;
                case 2:
                    jsonString += (valueList.get(0) + ", " + valueList.get(1) + "}");
                    break;
                case 3:
                    jsonString += (valueList.get(0) + ", " + valueList.get(1) + ", " + valueList.get(2) + "}");
                    break;
                default:
                    break;
            }
            try {
                jsonObjects.add(new JSONObject(jsonString));
            } catch (Throwable t) {
                Log.e("ExportDialog", "Could not parse malformed JSON: " + jsonString);
            }
        }
        JSONArray jsonArray = new JSONArray(jsonObjects);
        // writeArray deletes any earlier backup before writing, and returns null only when it has
        // no context.
        file = ExportImportUtil.getInstance(context).writeArray(jsonArray);

    }
}
