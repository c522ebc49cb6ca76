/*
 * A singleton that writes and reads the backup file in a folder named after the app. The folder is
 * in the app's external files directory on API 29 and later, and in the external storage root
 * before that. writeArray wraps a record array, together with the current night mode, keep-screen
 * and font settings, into one JSON object written as one line. readArray parses such a file,
 * restores those settings, and rebuilds the records as UpdateRecords. The first context passed to
 * getInstance is kept for the life of the process.
 */
package com.example.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.dalvenex.R;
import com.example.item.UpdateRecord;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExportImportUtil {
    public static final String LOG_FILE_FORMAT = ".setting";
    /**
     * This is static but set in the constructor, so getFolderPath gives a correct path only after
     * an instance exists.
     */
    private static String LOG_FOLDER;
    public static final String LOG_FILE_NAME = "bible_names_dictionary";
    private static ExportImportUtil INSTANCE = null;
    private final Context context;

    /**
     * Later calls ignore their context argument and return the instance built by the first call.
     */
    public static ExportImportUtil getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (ExportImportUtil.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ExportImportUtil(context);
                }
            }
        }
        return INSTANCE;
    }

    public ExportImportUtil(Context c) {
        this.context = c;
        // The constructor is public, and each new instance overwrites this shared folder name.
        LOG_FOLDER = "/" + context.getResources().getString(R.string.app_name) + "/";
    }

    /**
     * An existing file is deleted, so the returned File may point to a path that does not exist;
     * the append-mode writer then creates it empty, which stops old backups from piling up.
     */
    private File getFile(String name) {
        File file = new File(getFolderPath() + name);
        if (!file.exists()) {
            // mkdir creates only the last folder, so the directory above it must already exist, or
            // createNewFile fails and is only logged.
            file.getParentFile().mkdir();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            deleteLogFile(name);
        }
        return file;
    }

    public File getLogFile() {
        File file = new File(getFolderPath() + LOG_FILE_NAME + LOG_FILE_FORMAT);

        if (!file.exists()) {
            return null;
        } else {
            return file;
        }

    }

    /**
     * The method holds both the instance lock and the class lock; a failed delete returns false
     * and is ignored.
     */
    public synchronized void deleteLogFile(String name) {
        synchronized (ExportImportUtil.class) {
            File deleteFile = new File(getFolderPath() + name);
            if (deleteFile.exists()) {
                try {
                    deleteFile.delete();
                } catch (Exception e) {
                }
            }
        }
    }

    private String getFolderPath() {
        // For example, on API 29 and later this is the external files directory followed by
        // /AppName/, and the file name is then appended to it.
        return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? context.getExternalFilesDir(null) + LOG_FOLDER :
                Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + LOG_FOLDER);
    }

    private void addField(PrintWriter pw, String data) {
        pw.write(data);
        pw.write("\r\n"); // CARRIAGE RETURN + LINEFEED
    }

    private PrintWriter getPrintWriter(File file) throws IOException {
        // The file is opened in append mode, which is why getFile removes the old file first.
        return new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
    }

    public File writeArray(JSONArray jsonArray) {
        if (context == null) {
            Log.i("", " : EMPTY CONTEXT");
            return null;
        }
        File file = null;
        try {
            file = getFile(LOG_FILE_NAME + LOG_FILE_FORMAT);
            PrintWriter printWriter = getPrintWriter(file);
            JSONObject dataObject = new JSONObject();
            JSONObject settingObj = new JSONObject();
            dataObject.put("DataList", jsonArray);

            MyApplication AppC = MyApplication.getAppInstance();
            settingObj.put("NightMode", AppC.getNight());
            settingObj.put("screen_stay", AppC.getKeep());
            settingObj.put("Font", AppC.getFont());
            dataObject.put("SettingList", settingObj);
            // The output is one line ending in CRLF, such as
            // {"DataList":[...],"SettingList":{"NightMode":..,"screen_stay":..,"Font":..}}.
            addField(printWriter, dataObject.toString());

            printWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Write errors are only logged, so a non-null file can be returned even when the content
        // is missing or partial.
        return file;
    }

    private String ReadTextFromFile(File file) {
        StringBuilder text = new StringBuilder();
        // Each line is read and followed by '\n'; a read error is swallowed and leaves empty or
        // partial text, which then fails to parse below.
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException ignored) {
        }
        return text.toString();
    }

    public ArrayList<UpdateRecord> readArray(File file) {
        ArrayList<UpdateRecord> updateRecordList = new ArrayList<>();
        try {
            ReadFileJson readFileJson = new ReadFileJson();
            // get() blocks the calling thread until the background read finishes, so the method
            // returns only after parsing.
            String data = readFileJson.execute(file).get();
            JSONObject allDataJsonObj = new JSONObject(data);
            // Settings are applied before DataList is read, so if a later record fails, the
            // settings stay applied and the list returned holds only the records parsed before the
            // failure.
            JSONObject settingJsonObj = allDataJsonObj.getJSONObject("SettingList");
            MyApplication AppC = MyApplication.getAppInstance();
            AppC.saveNight(settingJsonObj.getBoolean("NightMode"));
            AppC.saveKeep(settingJsonObj.getBoolean("screen_stay"));
            AppC.saveFont(settingJsonObj.getInt("Font"));
            JSONArray jsonArray = allDataJsonObj.getJSONArray("DataList");

            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject jsonObj = jsonArray.getJSONObject(i);
                final UpdateRecord updateRecord = new UpdateRecord();
                // getInt also accepts the id written as a quoted string, so "7" becomes 7,
                // matching how BackupUtil writes it.
                updateRecord.setId(jsonObj.getInt("id"));
                if (jsonObj.has("favourite")) {
                    updateRecord.setFavourite(jsonObj.getInt("favourite"));
                }
                if (jsonObj.has("history")) {
                    updateRecord.setHistory(jsonObj.getInt("history"));
                }
                if (jsonObj.has("note")) {
                    updateRecord.setNote(jsonObj.getString("note"));
                }
                if (jsonObj.has("note_date")) {
                    updateRecord.setNoteDate(jsonObj.getLong("note_date"));
                }
                updateRecordList.add(updateRecord);
            }
            Toast.makeText(context, "Done.", Toast.LENGTH_SHORT).show();
        } catch (InterruptedException e) {
            Toast.makeText(context, "Your selected file does not supported.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (ExecutionException e) {
            Toast.makeText(context, "Your selected file does not supported.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (JSONException e) {
            Toast.makeText(context, "Your selected file does not supported.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return updateRecordList;
    }

    /**
     * As an inner class, the task uses the outer instance's ReadTextFromFile on a background
     * thread.
     */
    private class ReadFileJson extends AsyncTask<File, Void, String> {
        @Override
        protected String doInBackground(File... files) {
            return ReadTextFromFile(files[0]);
        }
    }
}
