/*
 * Base fixture for the app tests: before each test it starts a BackendServer, initialises GameData
 * and NetworkAdressEnv, clears the cached map service and points the app at the server, and it
 * stops the server afterwards. launch builds WXEntryActivity, lets startup work run and drops a
 * pending permission request. call sends arguments the way the page does, and told and toldWith
 * read back the javascript: URLs the activity loaded into the web view. idle moves the paused main
 * looper on in simulated time, while waitFor mixes real sleeps with idling for work on other
 * threads.
 */
package com.dorvetec.ohbike;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.util.Base64;

import com.dorvetec.backend.BackendServer;
import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.data.NetworkAdressEnv;
import com.dorvetec.ohbike.googlemapservice.GoogleMapClientService;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;
import com.dorvetec.vbike.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.xwalk.core.XWalkView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs WXEntryActivity as SplashActivity leaves it (data initialised, addresses set), with the
 * backend replacement; the test plays the H5 page through the activity's JavaScript interface.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;
    protected ActivityController<WXEntryActivity> controller;
    protected WXEntryActivity activity;
    protected XWalkView webview;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        GameData.Init();
        NetworkAdressEnv.InitEnv();
        // Cleared so that a map service left over from an earlier test is not reused.
        GoogleMapClientService.googleMapClientService = null;
        server.pointAppAtIt();
        // Every media source reports a 100 ms duration and no preparation delay, so playback can
        // be prepared without real files.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected WXEntryActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    protected WXEntryActivity launch(Intent intent) {
        // setup takes the activity through create, start, resume and visible in one step.
        controller = Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        activity = controller.get();
        webview = activity.findViewById(R.id.main_webview);
        // Lets work that startup posted to the main looper run before the test looks at the
        // activity.
        idle(100);
        Intent asked = shadowOf(activity).peekNextStartedActivity();
        // peek leaves the queue alone, so only a permission request is consumed; any other started
        // activity stays for the test to read.
        if (asked != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.getAction())) {
            shadowOf(activity).getNextStartedActivity(); // the location prompt; tests read it from getLastRequestedPermission
        }
        return activity;
    }

    /** The page calls callSystemFunction(name, Base64 of a JSON array). */
    protected void call(String name, Object... args) {
        JSONArray array = new JSONArray();
        for (Object arg : args) {
            // JSONArray.put keeps numbers and strings as their JSON types, so
            // call("setOrderStatus", 0) sends [0].
            array.put(arg);
        }
        activity.callSystemFunction(name, b64(array.toString()));
        idle(50);
    }

    protected static String b64(String text) {
        // NO_WRAP keeps the Base64 on one line; getBytes uses the platform default charset.
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    /** Each javascript: URL the web view was asked to load: what the app told the page. */
    protected List<String> told() {
        List<String> calls = new ArrayList<>();
        for (String url : webview.getLoadedUrls()) {
            if (url.startsWith("javascript:")) {
                calls.add(url);
            }
        }
        return calls;
    }

    /**
     * Returns the first loaded URL containing the part, or null when none does.
     */
    protected String toldWith(String part) {
        for (String url : told()) {
            if (url.contains(part)) {
                return url;
            }
        }
        return null;
    }

    protected void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits (real time, idling the main looper) for HTTP answers and background tasks. */
    protected void waitFor(String what, BooleanSupplier done) {
        // At most 100 rounds of 50 ms sleep plus 10 ms of looper time, so about five seconds of
        // real time before giving up; it stops early once done is true.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(10);
        }
        // Checks once more after the loop, so a result that arrived during the last round still
        // passes.
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }

    protected void waitForTold(String part) {
        waitFor("the page to be told " + part, () -> toldWith(part) != null);
    }

    /** A GPS fix arrives. */
    protected void gps(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // The shadow LocationManager delivers the fix to listeners registered for the GPS
        // provider.
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        idle(50);
    }

    protected GoogleMapClientService mapService() {
        return GoogleMapClientService.getInstance(null);
    }
}
