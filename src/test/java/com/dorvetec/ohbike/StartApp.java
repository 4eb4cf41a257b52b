/*
 * Launches the app from a launcher intent against a local backend replacement and prints what
 * appears, without asserting anything. It starts the server and points the app at it, gives every
 * media source fixed playback info, builds the splash, and polls up to 40 times, 100 ms apart,
 * idling the main looper until the splash starts another activity. That intent builds the main
 * screen, which is idled for one second before its dialogs and each URL loaded into its web view
 * are printed; javascript: URLs are messages sent to the page.
 */
package com.dorvetec.ohbike;

import android.app.Dialog;
import android.content.Intent;

import com.dorvetec.backend.BackendServer;
import com.dorvetec.ohbike.activity.SplashActivity;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;
import com.dorvetec.vbike.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.xwalk.core.XWalkView;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the app as the launcher would, with the backend replacement, and prints
 * what the main screen shows. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        server.pointAppAtIt();
        // Every media source reports a 100 ms duration and no preparation delay, so a sound can be
        // prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        System.out.println("backend replacement: " + server.baseUrl);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        System.out.println("splash toast: " + ShadowToast.getTextOfLatestToast());
        Intent next = null;
        // Waits for at most about four seconds; if no activity is started, next stays null and
        // "nothing" is printed.
        for (int i = 0; i < 40 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        System.out.println("splash opened: " + (next == null ? "nothing" : next.getComponent().getClassName()));
        WXEntryActivity main = Robolectric.buildActivity(WXEntryActivity.class, next).setup().get();
        // One second of looper time lets the main screen's posted work run before its state is
        // printed.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        System.out.println("main screen: " + main.getClass().getName() + " (" + main.getString(R.string.app_name) + ")");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("dialog showing: " + dialog.getClass().getSimpleName() + " " + dialog.isShowing());
        }
        XWalkView webview = main.findViewById(R.id.main_webview);
        for (String url : webview.getLoadedUrls()) {
            System.out.println((url.startsWith("javascript:") ? "page told: " : "web view loaded: ") + url);
        }
        server.stop();
    }
}
