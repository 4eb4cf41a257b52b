/*
 * Checks the hot update that SplashActivity starts against the test backend, which offers version
 * 2. Its state is the HotFix preference, whose four fields, going by the expected values here, are
 * the version, the folder the next update goes to, the folder holding the current page, and the
 * page URL. An update is unzipped into the spare folder, the two folder fields swap, and the next
 * launch of WXEntryActivity loads the new page. Because folders A and B are fixed paths, clean
 * empties them before and after every test.
 */
package com.dorvetec.ohbike;

import android.app.Activity;
import android.content.Context;

import com.dorvetec.ohbike.activity.SplashActivity;
import com.dorvetec.ohbike.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** HotFixUtil's folders are fixed paths on the host; they are emptied before and after each test. */
public class HotFixTest extends AppTest {
    /**
     * The package's cache directory as a fixed host path, shared by every test that runs here.
     */
    private static final String CACHE = "/data/data/com.dorvetec.vbike/cache/";
    private static final File A = new File(CACHE + "A"), B = new File(CACHE + "B");

    @Before
    @After
    public void clean() {
        // Runs both before and after each test so a failed test leaves no folders for the next
        // one.
        delete(A);
        delete(B);
    }

    private static void delete(File file) {
        // Children are deleted first because File.delete fails on a non-empty directory; listFiles
        // gives null for a plain or missing file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String hotFix() {
        return (String) SPUtils.get(app(), "HotFix", "");
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** Starts the splash (which starts the hot fix) and waits until it has installed version 2. */
    private void updateTo2(String into) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Done when the stored version is 2 and assets.zip has gone from the target folder,
        // meaning the unzip has finished.
        waitFor("version 2 unzipped", () -> hotFix().startsWith("2;") && !new File(into, "assets.zip").exists());
    }

    @Test
    public void newerVersionIsUnzippedIntoTheSpareFolderAndLoadedNextStart() throws Exception {
        updateTo2(CACHE + "B/");
        String page = CACHE + "B/assets/www/index.html";
        assertEquals("2;" + CACHE + "A/;" + CACHE + "B/;file://" + page, hotFix());
        assertTrue(read(new File(page)).contains("version 2"));
        launch();
        // The next launch loads the updated page from B with a languageName query.
        assertTrue(webview.getLoadedUrls().get(0).startsWith("file://" + page + "?languageName="));
    }

    @Test
    public void sameOrOlderServerVersionIsNotFetchedAndUpdatesAlternate() throws Exception {
        // Local version 2 (same as the server) and 3 (newer) must both leave the preference
        // unchanged and create no B folder.
        for (String local : new String[]{"2", "3"}) {
            String kept = local + ";" + CACHE + "B/;" + CACHE + "A/;file:///android_asset/www/index.html";
            SPUtils.put(app(), "HotFix", kept);
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The version file's answer is written to a temporary file before it reaches the main looper.
            waitFor("the version file", () -> {
                File[] files = splash.getCacheDir().listFiles((dir, name) -> name.startsWith("temp_"));
                return files != null && files.length > 0 && files[0].length() > 0;
            });
            // A short real wait and an idle let the posted answer be handled before the preference
            // is read.
            Thread.sleep(100);
            idle(10);
            assertEquals(kept, hotFix());
            assertFalse(B.exists());
            // Empties the cache so the next round's wait cannot match this round's temporary file.
            delete(splash.getCacheDir());
        }
        // Version 1 lives in B: version 2 goes into A, on top of a copy of B.
        File old = new File(B, "assets/www/old.js");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), "old".getBytes());
        // Version 1 sits in B with A as spare, so version 2 goes into A.
        SPUtils.put(app(), "HotFix", "1;" + CACHE + "A/;" + CACHE + "B/;file://" + CACHE + "B/assets/www/index.html");
        updateTo2(CACHE + "A/");
        assertEquals("2;" + CACHE + "B/;" + CACHE + "A/;file://" + CACHE + "A/assets/www/index.html", hotFix());
        // A file that exists only in B shows that A was filled from a copy of B before version 2
        // was unzipped on top.
        assertTrue(new File(A, "assets/www/old.js").exists());
        assertTrue(read(new File(A, "assets/www/index.html")).contains("version 2"));
    }
}
