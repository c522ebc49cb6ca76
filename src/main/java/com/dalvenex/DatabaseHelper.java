/*
 * Keeps a bundled SQLite word dictionary on the device and reads and updates its single dic table.
 * The constructor copies the asset database into the app's data directory on first run, or when
 * the stored file reports a version below DATABASE_VERSION, so every later method can open that
 * file by path. Each query method opens a read-write connection into the shared database field,
 * runs its statement, maps rows to DicEntity or UpdateRecord objects, and closes the cursor and
 * connection before returning, so no connection stays open between calls. Per-word user state
 * lives in the fav, his, note and note_date columns, which all of these methods read and write by
 * row id.
 */
package com.dalvenex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.item.UpdateRecord;
import com.example.util.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DatabaseHelper {

    // Context
    Context mContext;

    // Declare Database
    public String DATABASE_NAME = "bible_names_dictionary.sqlite";

    // Android Database Version

    private static final int DATABASE_VERSION = 1;
    /**
     * Full on-disk path of the working database; every method opens this path.
     */
    public String databasePath = "";
    public String databaseSorPath = "";

    // Define Table Name
    private static final String TABLE_DIC = "dic";
    // Field of Table
    private static final String COL_DIC_ID = "id";
    /**
     * The SQL strings below also spell these column names out literally, so renaming a column
     * means editing both the constant and the query strings.
     */
    private static final String COL_DIC_word = "word";
    private static final String COL_DIC_mean = "mean";
    private static final String COL_DIC_fav = "fav";
    private static final String COL_DIC_his = "his";
    private static final String COL_DIC_sound = "sound";
    /**
     * Holds an integer category; getDicByType and getSearch filter on it, and getSearch treats 0
     * as every category.
     */
    private static final String COL_DIC_type = "dic_type";
    /**
     * The note column is NULL for words without a note; getAllNote and getUpdateRecords rely on IS
     * NOT NULL to find noted words.
     */
    public static final String COL_DIC_NOTE = "note";
    /**
     * Stores System.currentTimeMillis() from addNote; getAllNote sorts by it, newest first.
     */
    public static final String COL_DIC_NOTE_DATE = "note_date";

    /**
     * Page size for getAllDic; used as the row count of LIMIT, not as an end index.
     */
    public static int DATA_LIMIT = 1000;

    public File databaseFile;

    /**
     * Shared by every method and reassigned on each call; it is closed again before each method
     * returns.
     */
    public SQLiteDatabase database = null;

    /**
     * Prepares the on-disk database. On failure the exception is only printed, so a failed copy
     * surfaces later when a method opens the path.
     */
    public DatabaseHelper(Context context) {
        this.mContext = context;
        // The working copy is named bibledic.sqlite under the package's data folder, whatever
        // DATABASE_NAME says.
        databasePath = "data/data/" + context.getPackageName() + "/bibledic.sqlite";
        databaseSorPath = "data/data/" + context.getPackageName() + "/";
        databaseFile = new File(databasePath);
        // First run: no file yet, so the asset copy is written out.
        if (!databaseFile.exists()) {
            try {
                deployDataBase(DATABASE_NAME, databasePath);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Opens the existing file only to read its stored user_version, then closes it before
            // any overwrite.
            database = SQLiteDatabase.openDatabase(databasePath, null, 0);
            int oldVersion = database.getVersion();
            database.close();
            // An older file is replaced wholesale by the asset copy, so its fav, his and note
            // values are replaced along with it.
            if (oldVersion < DATABASE_VERSION) {
                try {
                    deployDataBase(DATABASE_NAME, databasePath);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // this method is used to deploy the database from a file in the assets
    private void deployDataBase(String assetsFileName, String deployPath)
            throws IOException {

        // Copies the asset byte for byte to deployPath, overwriting any file there.
        InputStream is = mContext.getAssets().open(assetsFileName);
        OutputStream os = new FileOutputStream(deployPath);
        byte[] buffer = new byte[1024];
        while (true) {
            int length = is.read(buffer);

            // read returns -1 at end of stream; the <= 0 test also stops on a 0-byte read.
            if (length <= 0)
                break;
            os.write(buffer, 0, length);
        }
        os.flush();
        os.close();
        is.close();

    }

    /**
     * Returns one page of words in alphabetical order, optionally narrowed to words starting with
     * query. Callers page by adding DATA_LIMIT to offset.
     */
    public ArrayList<DicEntity> getAllDic(String query, int offset) {

        ArrayList<DicEntity> myDicList = new ArrayList<DicEntity>();

        database = SQLiteDatabase.openDatabase(databasePath,
                null, 0);
        // Select All Query
        String selectQuery = "";
        // SQLite reads LIMIT a, b as "skip a rows, then return at most b rows", so the second
        // value here is a row count. Offset 0 gives LIMIT 0, 1000, the first 1000 words. Offset
        // 1000 gives LIMIT 1000, 1000, the next 1000 words.
        String[] selectionArgs = new String[]{String.valueOf(offset), String.valueOf(DATA_LIMIT)};

        // Empty query pages through the whole table; otherwise query is a prefix, e.g. "Ab" binds
        // "Ab%", offset and 1000 in that order to the three placeholders.
        if (query.equals("")) {
            selectQuery = "select * from dic ORDER BY word ASC LIMIT ?, ?;";

        } else {
            selectQuery = "select * from dic WHERE word LIKE ? ORDER BY word ASC LIMIT ?, ?;";
            selectionArgs = new String[]{query + "%", String.valueOf(offset), String.valueOf(DATA_LIMIT)};
        }

        Cursor cursor = database.rawQuery(selectQuery, selectionArgs);
        // An empty result returns the empty list after closing both handles.
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            database.close();
            return myDicList;// Return empty list
        }
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {

                DicEntity myDic = new DicEntity();
                // Each column is looked up by name, so the select * column order does not matter;
                // a missing column throws.
                myDic.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COL_DIC_ID)));
                myDic.setWord(cursor.getString(cursor.getColumnIndexOrThrow(COL_DIC_word)));
                myDic.setMean(cursor.getString(cursor.getColumnIndexOrThrow(COL_DIC_mean)));
                myDic.setFav(cursor.getInt(cursor.getColumnIndexOrThrow(COL_DIC_fav)));
                myDic.setHis(cursor.getInt(cursor.getColumnIndexOrThrow(COL_DIC_his)));
                myDic.setSound(cursor.getString(cursor.getColumnIndexOrThrow(COL_DIC_sound)));
                myDic.setDicType(cursor.getInt(cursor.getColumnIndexOrThrow(COL_DIC_type)));
                // Adding entry to list
                myDicList.add(myDic);
            } while (cursor.moveToNext());
        }
        // close cursor and database
        cursor.close();
        database.close();
        // return list
        return myDicList;
    }


    /**
     * Lists every word of one dic_type alphabetically, with no paging. A non-blank query narrows
     * it to words starting with the trimmed text.
     */
    public ArrayList<DicEntity> getDicByType(int type, String query) {

        ArrayList<DicEntity> myDicByWordList = new ArrayList<DicEntity>();

        // Select All Query
        String selectQuery = "";

        String[] selectionArgs = new String[]{String.valueOf(type)};
        database = SQLiteDatabase.openDatabase(databasePath,
                null, 0);
        // A query of only spaces counts as empty, so all words of the type are returned.
        if (!query.trim().equals("")) {
            selectionArgs = new String[]{String.valueOf(type), query.trim() + "%"};
            selectQuery = "select * from dic WHERE dic_type=?" + " AND word LIKE ? ORDER BY word ASC;";
        } else {
            selectQuery = "select * from dic WHERE dic_type=?" + " ORDER BY word ASC;";
        }

        Cursor cursor = database.rawQuery(selectQuery, selectionArgs);
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            database.close();
            return myDicByWordList;// Return empty list
        }
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {

                DicEntity myDic = new DicEntity();
                myDic.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COL_DIC_ID)));
                myDic.setWord(cursor.getString(cursor.getColumnIndexOrThrow(COL_DIC_word)));
                myDic.setMean(cursor.getString(cursor.getColumnIndexOrThrow(COL_DIC_mean)));
                myDic.setFav(cursor.getInt(cursor.getColumnIndexOrThrow(COL_DIC_fav)));
                myDic.setHis(cursor.getInt(cursor.getColumnIndexOrThrow(COL_DIC_his)));
                myDic.setSound(cursor.getString(cursor.getColumnIndexOrThrow(COL_DIC_sound)));
                myDic.setDicType(cursor.getInt(cursor.getColumnIndexOrThrow(COL_DIC_type)));
                // Adding entry to list
                myDicByWordList.add(myDic);
            } while (cursor.moveToNext());
        }
        // close cursor and database
        cursor.close();
        database.close();
        // return list
        return myDicByWordList;
    }


    /**
     * Searches by mode after trimming query. Mode 0 matches words starting with query; mode 1
     * needs query inside both word and mean; mode 2 needs it inside mean only. Type 0 searches
     * every category, any other type adds a dic_type filter.
     */
    public ArrayList<DicEntity> getSearch(int type, String query, int mode) {

        ArrayList<DicEntity> myDicByWordList = new ArrayList<DicEntity>();

        // Select All Query
        query = query.trim();
        String selectQuery = "";
        String[] selectionArgs = null;
        database = SQLiteDatabase.openDatabase(databasePath,
                null, 0);

        // With type 0, e.g. mode 2 and "lamb", the query becomes mean LIKE '%lamb%' over all rows.
        if (type == 0) {
            if (mode == 0) {
                selectQuery = "select * from dic WHERE word LIKE ? ORDER BY word ASC;";
                selectionArgs = new String[]{query + "%"};
            }
            if (mode == 1) {
                selectQuery = "select * from dic WHERE word LIKE ? AND mean LIKE ? ORDER BY word ASC;";
                selectionArgs = new String[]{"%" + query + "%", "%" + query + "%"};
            }
            if (mode == 2) {
                selectQuery = "select * from dic WHERE  mean LIKE ? ORDER BY word ASC;";
                selectionArgs = new String[]{"%" + query + "%"};
            }

        } else {

            if (mode == 0) {
                // The type is spliced in as an int, while the search text is still bound through
                // ?.
                selectQuery = "select * from dic WHERE dic_type=" + type + " AND word LIKE ? ORDER BY word ASC;";
                selectionArgs = new String[]{query + "%"};
            }
            if (mode == 1) {
                selectQuery = "select * from dic WHERE dic_type=" + type + " AND word LIKE ? AND mean LIKE ? ORDER BY word ASC;";
                selectionArgs = new String[]{"%" + query + "%", "%" + query + "%"};
            }
            if (mode == 2) {
                selectQuery = "select * from dic WHERE  dic_type=" + type + " AND mean LIKE ? ORDER BY word ASC;";
                selectionArgs = new String[]{"%" + query + "%"};
            }

        }

        // Logs the chosen SQL at error level under the tag "query".
        Log.e("query", selectQuery);

        Cursor cursor = database.rawQuery(selectQuery, selectionArgs);
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            database.close();
            return myDicByWordList;// Return empty list
        }
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {

                DicEntity myDic = new DicEntity();
                myDic.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COL_DIC_ID)));
                myDic.setWord(cursor.getString(cursor.getColumnIndexOrThrow(COL_DIC_word)));
                myDic.setMean(cursor.getString(cursor.getColumnIndexOrThrow(COL_DIC_mean)));
                myDic.setFav(cursor.getInt(cursor.getColumnIndexOrThrow(COL_DIC_fav)));
                myDic.setHis(cursor.getInt(cursor.getColumnIndexOrThrow(COL_DIC_his)));
                myDic.setSound(cursor.getString(cursor.getColumnIndexOrThrow(COL_DIC_sound)));
                myDic.setDicType(cursor.getInt(cursor.getColumnIndexOrThrow(COL_DIC_type)));
                // Adding entry to list
                myDicByWordList.add(myDic);
            } while (cursor.moveToNext());
        }
        // close cursor and database
        cursor.close();
        database.close();
        // return list
        return myDicByWordList;
    }


    /**
     * Lists favourite words alphabetically. A word counts as favourite only when fav is exactly 1.
     */
    public ArrayList<DicEntity> getAllFav() {

        ArrayList<DicEntity> myDicFavList = new ArrayList<>();
        database = SQLiteDatabase.openDatabase(databasePath,
                null, 0);
        // Select favourites query
        String selectQuery = "select * from dic WHERE " + COL_DIC_fav + "=1" + " ORDER BY word ASC;";

        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            database.close();
            return myDicFavList;// Return empty list
        }
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {

                DicEntity myDic = new DicEntity();
                myDic.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COL_DIC_ID)));
                myDic.setWord(cursor.getString(cursor.getColumnIndexOrThrow(COL_DIC_word)));
                myDic.setMean(cursor.getString(cursor.getColumnIndexOrThrow(COL_DIC_mean)));
                myDic.setFav(cursor.getInt(cursor.getColumnIndexOrThrow(COL_DIC_fav)));
                myDic.setHis(cursor.getInt(cursor.getColumnIndexOrThrow(COL_DIC_his)));
                myDic.setSound(cursor.getString(cursor.getColumnIndexOrThrow(COL_DIC_sound)));
                myDic.setDicType(cursor.getInt(cursor.getColumnIndexOrThrow(COL_DIC_type)));
                // Adding entry to list
                myDicFavList.add(myDic);
            } while (cursor.moveToNext());
        }
        // close cursor and database
        cursor.close();


        database.close();
        // return list
        return myDicFavList;
    }

    /**
     * Lists words that have a note, newest note first. Unlike the other list methods it also fills
     * the note and note_date fields of each DicEntity.
     */
    public ArrayList<DicEntity> getAllNote() {

        ArrayList<DicEntity> myDicNoteList = new ArrayList<>();
        database = SQLiteDatabase.openDatabase(databasePath,
                null, 0);
        // Select notes query
        String selectQuery = "select * from dic WHERE " + COL_DIC_NOTE + " IS NOT NULL" + " ORDER BY " + COL_DIC_NOTE_DATE + " DESC;";

        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            database.close();
            return myDicNoteList;// Return empty list
        }
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {

                DicEntity myDic = new DicEntity();
                myDic.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COL_DIC_ID)));
                myDic.setWord(cursor.getString(cursor.getColumnIndexOrThrow(COL_DIC_word)));
                myDic.setMean(cursor.getString(cursor.getColumnIndexOrThrow(COL_DIC_mean)));
                myDic.setFav(cursor.getInt(cursor.getColumnIndexOrThrow(COL_DIC_fav)));
                myDic.setHis(cursor.getInt(cursor.getColumnIndexOrThrow(COL_DIC_his)));
                myDic.setSound(cursor.getString(cursor.getColumnIndexOrThrow(COL_DIC_sound)));
                myDic.setDicType(cursor.getInt(cursor.getColumnIndexOrThrow(COL_DIC_type)));
                myDic.setNote(cursor.getString(cursor.getColumnIndexOrThrow(COL_DIC_NOTE)));
                myDic.setNoteDate(cursor.getLong(cursor.getColumnIndexOrThrow(COL_DIC_NOTE_DATE)));
                // Adding entry to list
                myDicNoteList.add(myDic);
            } while (cursor.moveToNext());
        }
        // close cursor and database
        cursor.close();


        database.close();
        // return list
        return myDicNoteList;
    }

    /**
     * Lists words with his = 1 alphabetically; the table keeps no visit time, so this is not in
     * viewing order.
     */
    public ArrayList<DicEntity> getAllHistory() {

        ArrayList<DicEntity> myDicHisList = new ArrayList<>();
        database = SQLiteDatabase.openDatabase(databasePath,
                null, 0);
        // Select history query
        String selectQuery = "select * from dic WHERE " + COL_DIC_his + "=1" + " ORDER BY word ASC;";

        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            database.close();
            return myDicHisList;// Return empty list
        }
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {

                DicEntity myDic = new DicEntity();
                myDic.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COL_DIC_ID)));
                myDic.setWord(cursor.getString(cursor.getColumnIndexOrThrow(COL_DIC_word)));
                myDic.setMean(cursor.getString(cursor.getColumnIndexOrThrow(COL_DIC_mean)));
                myDic.setFav(cursor.getInt(cursor.getColumnIndexOrThrow(COL_DIC_fav)));
                myDic.setHis(cursor.getInt(cursor.getColumnIndexOrThrow(COL_DIC_his)));
                myDic.setSound(cursor.getString(cursor.getColumnIndexOrThrow(COL_DIC_sound)));
                myDic.setDicType(cursor.getInt(cursor.getColumnIndexOrThrow(COL_DIC_type)));
                // Adding entry to list
                myDicHisList.add(myDic);
            } while (cursor.moveToNext());
        }
        // close cursor and database
        cursor.close();


        database.close();
        // return list
        return myDicHisList;
    }

    /**
     * Returns the note of the row with this id, or null when no row matches or its note column is
     * NULL.
     */
    public String getNote(int id) {

        database = SQLiteDatabase.openDatabase(databasePath,
                null, 0);
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[]{id + ""};
            String rawQuery = "SELECT * FROM " + TABLE_DIC + " WHERE " + COL_DIC_ID + " = ?";
            cursor = database.rawQuery(rawQuery, selectionArgs);
            // moveToFirst fails when the id matches no row, which yields null.
            if (cursor.isClosed() || !cursor.moveToFirst()) {
                cursor.close();
                database.close();
                return null;
            }
            String note = cursor.getString(cursor.getColumnIndexOrThrow(COL_DIC_NOTE));
            cursor.close();
            database.close();
            return note;
        } catch (SQLException e) {
            if (cursor != null) {
                cursor.close();
            }
            throw e;
        }
    }

    /**
     * Sets the note text and stamps note_date with the current epoch milliseconds, overwriting any
     * earlier note on that row.
     */
    public void addNote(long id, String note) {

        database = SQLiteDatabase.openDatabase(databasePath,
                null, 0);
        // Doubling quotes keeps the SQL literal intact, e.g. Job's becomes 'Job''s'.
        note = note.replace("'", "''");
        String updateQuery = "UPDATE " + TABLE_DIC + " SET " + COL_DIC_NOTE + " = '" + note + "'," + COL_DIC_NOTE_DATE + " = " + System.currentTimeMillis() + " WHERE " + COL_DIC_ID + " = " + id;
        database.execSQL(updateQuery);
        database.close();
    }

    /**
     * Clears only the note text; note_date keeps its old value, but getAllNote no longer lists the
     * row because it filters on note IS NOT NULL.
     */
    public void removeNote(long id) {
        database = SQLiteDatabase.openDatabase(databasePath,
                null, 0);
        String updateQuery = "UPDATE " + TABLE_DIC + " SET " + COL_DIC_NOTE + " = NULL WHERE " + COL_DIC_ID + " = " + id;
        database.execSQL(updateQuery);
        database.close();
    }

    /**
     * Marks one row as seen by setting his to 1; repeated calls leave it at 1, so history holds no
     * duplicates.
     */
    public void addHistory(int dicId) {
        database = SQLiteDatabase.openDatabase(databasePath,
                null, 0);
        // updating row
        ContentValues values = new ContentValues();
        values.put(COL_DIC_his, 1);// status
        // Which row to update, based on the ID
        String where = COL_DIC_ID + "=?";
        String[] whereArgs = new String[]{String.valueOf(dicId)};
        database.update(TABLE_DIC, values, where, whereArgs);
        database.close();
    }

    /**
     * Convenience form that takes the entity's id.
     */
    public void addHistory(DicEntity myDic) {
        addHistory(myDic.getId());

    }

    /**
     * Resets his to 0 on every row, emptying getAllHistory.
     */
    public void deleteAllHistory() {
        database = SQLiteDatabase.openDatabase(databasePath,
                null, 0);
        // updating rows
        ContentValues values = new ContentValues();
        values.put(COL_DIC_his, 0);// status
        // No condition: every row is updated
        String where = null;
        String[] whereArgs = null;
        database.update(TABLE_DIC, values, where, whereArgs);
        database.close();
    }

    /**
     * Writes fav exactly as given, so 1 marks a favourite and 0 clears it; an id matching no row
     * changes nothing.
     */
    public void addFav(int fav, int dicId) {
        database = SQLiteDatabase.openDatabase(databasePath,
                null, 0);
        // updating row
        ContentValues values = new ContentValues();
        values.put(COL_DIC_fav, fav);// status
        // Which row to update, based on the ID
        String where = COL_DIC_ID + "=?";
        String[] whereArgs = new String[]{String.valueOf(dicId)};
        database.update(TABLE_DIC, values, where, whereArgs);
        database.close();
    }

    /**
     * Stores the entity's current fav value, so the caller flips getFav before calling to toggle.
     */
    public void addFav(DicEntity myDic) {

        addFav(myDic.getFav(), myDic.getId());
    }

    /**
     * Same as addFav(0, dicId).
     */
    public void deleteFav(int dicId) {
        database = SQLiteDatabase.openDatabase(databasePath,
                null, 0);
        // updating row
        ContentValues values = new ContentValues();
        values.put(COL_DIC_fav, 0);// status
        // Which row to update, based on the ID
        String where = COL_DIC_ID + "=?";
        String[] whereArgs = new String[]{String.valueOf(dicId)};
        database.update(TABLE_DIC, values, where, whereArgs);
        database.close();
    }

    /**
     * Formats the current local time as yyyy-MM-dd HH:mm:ss in the device's default locale.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Picks one random row and stores its id, type, word, meaning and sound on the MyApplication
     * singleton instead of returning them.
     */
    public void getWordOfDay() {
        database = SQLiteDatabase.openDatabase(databasePath,
                null, 0);
        String selectQuery = "SELECT * FROM " + TABLE_DIC + " ORDER BY RANDOM() LIMIT 1";
        Cursor cursor = database.rawQuery(selectQuery, null);
        // The row is read straight after moveToFirst, so the table must contain at least one row.
        cursor.moveToFirst();

        MyApplication myApplication = MyApplication.getAppInstance();
        myApplication.setWodId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        myApplication.setWodDicType(cursor.getInt(cursor.getColumnIndexOrThrow("dic_type")));
        myApplication.setWod(cursor.getString(cursor.getColumnIndexOrThrow("word")));
        myApplication.setWodMean(cursor.getString(cursor.getColumnIndexOrThrow("mean")));
        myApplication.setWodSound(cursor.getString(cursor.getColumnIndexOrThrow("sound")));
        cursor.close();
        database.close();
    }

    /**
     * Collects the user state of every row that has a favourite, history mark or note. Each
     * UpdateRecord keeps NULL columns as null rather than 0; updateRecords accepts this list back.
     */
    public List<UpdateRecord> getUpdateRecords() {

        database = SQLiteDatabase.openDatabase(databasePath,
                null, 0);
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_DIC + " WHERE " +
                COL_DIC_fav + "=1 OR " + COL_DIC_his + "=1 OR " + COL_DIC_NOTE + " IS NOT NULL", null);

        List<UpdateRecord> updateRecordList = new ArrayList<>();
        cursor.moveToFirst();
        // Loops with isAfterLast, which also handles an empty result: moveToFirst leaves the
        // cursor after the last row and the loop is skipped.
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(COL_DIC_ID));
            int favouriteIndex = cursor.getColumnIndex(COL_DIC_fav);
            int historyIndex = cursor.getColumnIndex(COL_DIC_his);
            int noteIndex = cursor.getColumnIndex(COL_DIC_NOTE);
            int noteDateIndex = cursor.getColumnIndex(COL_DIC_NOTE_DATE);
            // Example: id 7 with fav 1, his 0 and no note gives UpdateRecord(7, 1, 0, null, null).
            UpdateRecord updateRecord = new UpdateRecord(id,
                    cursor.isNull(favouriteIndex) ? null : cursor.getInt(favouriteIndex),
                    cursor.isNull(historyIndex) ? null : cursor.getInt(historyIndex),
                    cursor.isNull(noteIndex) ? null : cursor.getString(noteIndex),
                    cursor.isNull(noteDateIndex) ? null : cursor.getLong(noteDateIndex));

            updateRecordList.add(updateRecord);
            cursor.moveToNext();
        }

        if (cursor != null) {
            cursor.close();
        }
        database.close();

        return updateRecordList;
    }

    /**
     * Writes each record's non-null fields back to the row with its id, in one statement per
     * record. Non-null values are written as they are, so a history of 0 clears his.
     */
    public void updateRecords(List<UpdateRecord> updateRecordList) {
        database = SQLiteDatabase.openDatabase(databasePath,
                null, 0);
        for (UpdateRecord updateRecord : updateRecordList) {
            String updateQuery;
            List<String> params = new ArrayList<>();
            // Each non-null field adds one SET clause; a null field leaves that column untouched.
            if (updateRecord.getFavourite() != null) {
                params.add("fav=" + updateRecord.getFavourite());
            }
            if (updateRecord.getHistory() != null) {
                params.add("his=" + updateRecord.getHistory());
            }
            // A note always brings its note_date along.
            if (updateRecord.getNote() != null) {
                // Only single quotes are escaped here, as in addNote.
                params.add("'note'='" + updateRecord.getNote().replace("'", "''") + "',note_date=" + updateRecord.getNoteDate());
            }

            // Joins up to three clauses with commas. Example: fav 1, null history and note "Hi"
            // dated 5 for id 7 gives UPDATE dic SET fav=1, 'note'='Hi',note_date=5 WHERE id = 7.
            switch (params.size()) {
                case 1:
                    updateQuery = "UPDATE dic SET " + params.get(0);
                    break;
                case 2:
                    updateQuery = "UPDATE dic SET " + params.get(0) + ", " + params.get(1);
                    break;
                case 3:
                    updateQuery = "UPDATE dic SET " + params.get(0) + ", " + params.get(1) + ", " + params.get(2);
                    break;
                default:
                    updateQuery = "UPDATE dic SET ";
                    break;
            }

            updateQuery += " WHERE id = " + updateRecord.getId();
            database.execSQL(updateQuery);
        }
        database.close();
    }

    /**
     * Clears the user state named by each record: any non-null field resets its column, whatever
     * value the record holds. Fav and his go to 0, note and note_date to NULL.
     */
    public void updateRecordsDelete(List<UpdateRecord> updateRecordList) {
        database = SQLiteDatabase.openDatabase(databasePath,
                null, 0);
        for (UpdateRecord updateRecord : updateRecordList) {
            String updateQuery;
            List<String> params = new ArrayList<>();
            if (updateRecord.getFavourite() != null) {
                params.add("fav = 0 ");
            }
            if (updateRecord.getHistory() != null) {
                params.add("his = 0 ");
            }
            // Note and note_date are cleared together in one clause, so at most three clauses
            // result.
            if (updateRecord.getNote() != null) {
                params.add("note = NULL, note_date = NULL ");
            }

            switch (params.size()) {
                case 1:
                    updateQuery = "UPDATE dic SET " + params.get(0);
                    break;
                case 2:
                    updateQuery = "UPDATE dic SET " + params.get(0) + ", " + params.get(1);
                    break;
                case 3:
                    updateQuery = "UPDATE dic SET " + params.get(0) + ", " + params.get(1) + ", " + params.get(2);
                    break;
                default:
                    updateQuery = "UPDATE dic SET ";
                    break;
            }

            updateQuery += " WHERE id = " + updateRecord.getId();
            database.execSQL(updateQuery);
        }
        database.close();
    }

    /**
     * Returns the meaning of the row whose id string is bound to the placeholder; the row must
     * exist, as the cursor is read straight after moveToFirst.
     */
    public String getWordOfDayMean(String id) {
        database = SQLiteDatabase.openDatabase(databasePath,
                null, 0);
        String selectQuery = "SELECT * FROM " + TABLE_DIC + " where id = ?";
        Cursor cursor = database.rawQuery(selectQuery, new String[]{id});
        cursor.moveToFirst();

        String wodMean = cursor.getString(cursor.getColumnIndexOrThrow("mean"));
        cursor.close();
        database.close();
        return wodMean;
    }

}
