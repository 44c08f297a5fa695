/*
 * Loads the English and Bangla word lists from a zip archive bundled as an app asset into the
 * static lists in KeyboardSettings. copyAndLoad, run on a background thread by startCopyTask
 * through CopyTask, copies the asset into an extraction folder under the app data directory,
 * unzips it into the databases directory, deletes the extracted archive, reads both word tables
 * through getWords and then deletes the database file. The two directory paths are static and set
 * by the constructor, so an instance must exist before the copy runs.
 */
package com.quaronia.bnkeyboard;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

import com.quaronia.keyboarddata.KeyboardSettings;
import com.quaronia.keyboarddata.WordEntry;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class WordDatabaseHelper extends SQLiteOpenHelper {

    private static String databasesDir = "";
    private static String extractDir = "";

    private final Context appContext;

    private static SQLiteDatabase openDatabase;

    //..constructor
    public WordDatabaseHelper(Context context) {
        // Database file name and version 3; onCreate and onUpgrade do nothing, so the word tables
        // must already be in the file opened under this name.
        super(context, "encryptedData.txt", null, 3);

        databasesDir = context.getDatabasePath("encryptedData.txt").getParent() + "/";
        extractDir = context.getApplicationInfo().dataDir + "/velmar/";
        this.appContext = context;
    }

    public static Boolean unzipDatabase(String zipPath, String targetLocation) {

        ZipInputStream zipStream = null;

        try {

            Log.e("Velmar ---------", "Unzipping database");

            zipStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));

            byte[] buffer = new byte[1024];

            ZipEntry entry = null;

            while ((entry = zipStream.getNextEntry()) != null) {

                String filePath = entry.getName();
                // Drops everything up to the first slash: entry words/list.db lands as list.db,
                // while a name with no slash is kept whole because indexOf gives -1 and the
                // substring starts at 0.
                String actualFileName = filePath.substring(filePath.indexOf("/") + 1);

                File target = new File(targetLocation, actualFileName);

                File parent = null;

                if (entry.isDirectory())
                    parent = target;
                else
                    parent = target.getParentFile();


                // Missing parent folders are created; a failed mkdirs is reported as
                // FileNotFoundException, which the IOException handler turns into false.
                if (!parent.isDirectory() && !parent.mkdirs()) {

                    throw new FileNotFoundException("Invalid path: " + parent.getAbsolutePath());
                }

                if (!entry.isDirectory()) {

                    FileOutputStream outputStream = new FileOutputStream(target);

                    try {
                        int read = 0;

                        // Reads only the current entry: read returns -1 at that entry's end, and
                        // the next getNextEntry moves on.
                        while ((read = zipStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, read);
                        }

                    } finally {

                        outputStream.close();

                    }
                }
            }

        } catch (IOException e) {

            Log.d("Velmar----unzip--db---", e.getMessage());
            // Any I/O failure, a missing archive included, yields false instead of throwing; the
            // finally block still closes the stream.
            return false;

        } finally {

            try {

                if (zipStream != null)
                    zipStream.close();

            } catch (IOException e) {

            }

        }

        return true;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        //nothing
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //nothing
    }

    private void deleteExtractedFile() {
        new File(extractDir, "encryptedData.txt").delete();
    }

    private void deleteCopiedFile() {
        new File(databasesDir, "encryptedData.txt").delete();
    }

    private void copyAssetDatabase() throws IOException {

        File dirExtract = new File(extractDir);
        if (!dirExtract.exists()) dirExtract.mkdirs();

        String dbPathExtracted = extractDir + "encryptedData.txt";

        // try-with-resources closes both streams even when the copy fails, and the IOException
        // propagates to copyAndLoad.
        try (InputStream input = this.appContext.getAssets().open("encryptedData.txt");
             OutputStream output = new FileOutputStream(dbPathExtracted)) {
            byte[] buffer = new byte[1024];
            int size;
            while ((size = input.read(buffer)) > 0) {
                output.write(buffer, 0, size);
            }

            output.flush();
        }
    }

    public ArrayList<WordEntry> getWords(boolean isEnglish) {

        String table, order, columnWord, columnFrequency, groupBy, query;

        table = isEnglish ? "tbl_english_word" : "tbl_bangla_word";
        order = isEnglish ? "DESC" : "ASC";
        columnWord = isEnglish ? "wWord" : "wWord";
        columnFrequency = isEnglish ? "wFrequency" : "wFrequency";
        groupBy = columnWord;

        // GROUP BY wWord keeps one row per distinct word; English rows come highest frequency
        // first and Bangla rows lowest first.
        query = "SELECT * FROM " + table + " GROUP BY " + groupBy + " ORDER BY " + columnFrequency + " COLLATE NOCASE " + order;

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(query, null);

        ArrayList<WordEntry> wordEntries = new ArrayList<>();

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();

            do {
                // Relies on column order: column 0 is read as the word and column 1 as its integer
                // frequency; an empty table gives an empty list.
                wordEntries.add(new WordEntry(cursor.getString(0), cursor.getInt(1)));
            } while (cursor.moveToNext());
        }

        if (cursor != null) cursor.close();
        // The database is closed on every call, so each getWords call reopens it.
        database.close();

        return wordEntries;
    }

    /**
     * Non-static, so it keeps a reference to this helper; the pre- and post-execute steps do
     * nothing.
     */
    public class CopyTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            copyAndLoad();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    //..start the copy process
    public void startCopyTask() {

        CopyTask copyTask = new CopyTask();
        copyTask.execute();

    }

    public void copyAndLoad() {

        // Opening and closing once first makes the helper create its database file, and with it
        // the databases directory, before the unzip writes there.
        SQLiteDatabase db = this.getReadableDatabase();
        db.close();
        try {

            Log.e("Velmar ---------", "Copying the database");

            copyAssetDatabase();

            // A failed unzip leaves no word tables to read, so it ends the copy as an I/O failure does.
            if (!unzipDatabase(extractDir + "encryptedData.txt", databasesDir)) throw new IOException("Error unzipping database");

            deleteExtractedFile();

        } catch (IOException e) {
            // An I/O failure leaves the word lists unloaded, so the next start copies again.
            e.printStackTrace();
            return;
        }

        // Reached only after a successful copy and unzip; each getWords call opens the database
        // file afresh.
        KeyboardSettings.englishWords = getWords(true);
        KeyboardSettings.banglaWords = getWords(false);

        // The file is deleted once both lists are in memory, so afterwards the words exist only in
        // KeyboardSettings.
        deleteCopiedFile();

    }

    @Override
    public void close() {
        // openDatabase is never assigned in this class
        if (openDatabase != null) openDatabase.close();
        super.close();
    }
}
