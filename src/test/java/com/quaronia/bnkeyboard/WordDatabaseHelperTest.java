/*
 * Tests the loading of the two word lists that KeyboardSettings keeps in static fields. Starting
 * the SoftKeyboard service fills both lists, unzipDatabase drops one leading folder, and a copy
 * that cannot write its file leaves the English list null. Because those static fields outlive a
 * test, the tests set them to null first, so only the loading in the current test can fill them.
 */
package com.quaronia.bnkeyboard;

import android.app.Application;

import com.quaronia.keyboarddata.KeyboardSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WordDatabaseHelperTest {

    @Test
    public void firstStartLoadsBothWordListsFromTheAsset() {
        // AsyncTask work now runs on the calling thread at once, so the lists are filled by the
        // time create() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        KeyboardSettings.englishWords = null;
        KeyboardSettings.banglaWords = null;
        Application app = RuntimeEnvironment.getApplication();
        // Only creating the service is needed to start the loading; the service is never bound or
        // started.
        Robolectric.buildService(SoftKeyboard.class).create();
        assertEquals("the", KeyboardSettings.englishWords.get(0).word());
        assertTrue(KeyboardSettings.englishWords.size() > 50);
        assertTrue(KeyboardSettings.banglaWords.size() > 50);
        // The unpacked database is deleted once the lists are in memory.
        assertFalse(app.getDatabasePath("encryptedData.txt").exists());
    }

    @Test
    public void unzipDropsTheTopFolderAndFailsOnAMissingZip() throws Exception {
        File dir = Files.createTempDirectory("unzip").toFile();
        File zip = new File(dir, "words.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // data/x.db must come out as out/x.db, with the top folder dropped. top.txt has no
            // folder and keeps its name. The out folder does not exist beforehand.
            out.putNextEntry(new ZipEntry("data/x.db"));
            out.write("abc".getBytes());
            out.putNextEntry(new ZipEntry("top.txt"));
            out.write("de".getBytes());
        }
        File target = new File(dir, "out");
        assertTrue(WordDatabaseHelper.unzipDatabase(zip.getPath(), target.getPath()));
        assertEquals("abc", new String(Files.readAllBytes(new File(target, "x.db").toPath())));
        assertEquals("de", new String(Files.readAllBytes(new File(target, "top.txt").toPath())));

        // A missing zip gives false rather than an exception.
        assertFalse(WordDatabaseHelper.unzipDatabase(new File(dir, "missing.zip").getPath(), target.getPath()));
    }

    @Test
    public void aFailedCopyLeavesTheWordListsUnloaded() {
        KeyboardSettings.englishWords = null;
        Application app = RuntimeEnvironment.getApplication();
        // A folder where the copy goes makes the copy fail.
        assertTrue(new File(app.getApplicationInfo().dataDir, "velmar/encryptedData.txt").mkdirs());
        // copyAndLoad is run directly rather than through the service, and its failure shows only
        // as englishWords staying null.
        new WordDatabaseHelper(app).copyAndLoad();
        assertNull(KeyboardSettings.englishWords);
    }
}
