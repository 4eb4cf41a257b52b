/*
 * Checks the native dialogs and small page calls of WXEntryActivity: the ad page and guide shown
 * on launch, the tutorial pager and its dots, the layout switch when app_name is IsraBike,
 * outbound phone, mail, browser and store intents, page ids, the back key, the top bar height and
 * the dialogs shown after refused permissions. AdPageDialog, GuideDialog and PerimissUtil keep
 * their state in static fields, so resetDialogs clears them before each test. Most checks read
 * started intents from the activity's shadow, or the latest dialog from ShadowDialog and
 * ShadowAlertDialog.
 */
package com.dorvetec.ohbike;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorvetec.ohbike.GUI.AdPageDialog;
import com.dorvetec.ohbike.activity.GuideDialog;
import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.data.NetworkAdressEnv;
import com.dorvetec.ohbike.staticinfo.NowShowPage;
import com.dorvetec.ohbike.util.PerimissUtil;
import com.dorvetec.ohbike.util.SPUtils;
import com.dorvetec.vbike.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DialogsTest extends AppTest {

    @Before
    public void resetDialogs() {
        // Static fields outlive activities, so a dialog left by an earlier test could otherwise be
        // taken for this test's.
        AdPageDialog.adPageDialog = null;
        GuideDialog.guideDialog = null;
        PerimissUtil.isCamera = false;
        PerimissUtil.hideDialog();
    }

    private Intent next() {
        // Takes the intent off the shadow's queue, so each intent is seen once and null means
        // nothing more was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static int shown(View view, int id) {
        // Looks the view up inside the given root, which lets the ad dialog's decor view be
        // searched.
        return view.findViewById(id).getVisibility();
    }

    @Test
    public void adPageOnFirstThreeLaunchesThenGuide() {
        launch();
        AdPageDialog ad = AdPageDialog.adPageDialog;
        assertTrue(ad.isShowing());
        View adRoot = ad.getWindow().getDecorView();
        assertEquals(View.VISIBLE, shown(adRoot, R.id.adSkipButton));
        assertEquals(View.GONE, shown(adRoot, R.id.adLeftSkipButton));
        // After 15 seconds the ad closes by itself and, on the first enter, the guide follows and
        // isFirstEnter is stored as false.
        idle(15000);
        assertFalse(ad.isShowing());
        assertTrue(GuideDialog.guideDialog.isShowing());
        assertFalse((boolean) SPUtils.get(activity, "isFirstEnter", true));
        GuideDialog.guideDialog.dismiss();

        launch();
        AdPageDialog.adPageDialog.findViewById(R.id.adSkipButton).performClick();
        // Skipping on the second launch clears the ad singleton and, no longer the first enter,
        // shows no guide.
        assertNull(AdPageDialog.adPageDialog);
        assertNull(GuideDialog.guideDialog);
        // After the second launch the show count reads 3; set to 4, the third launch shows no ad.
        assertEquals(3, SPUtils.get(activity, "adPageShowCount", 1));
        SPUtils.put(activity, "adPageShowCount", 4);
        launch();
        assertNull(AdPageDialog.adPageDialog);
    }

    @Test
    public void tutorialPagesDotsAndSkip() {
        launch();
        AdPageDialog.adPageDialog.dismiss();
        call("openTutorial");
        GuideDialog guide = GuideDialog.guideDialog;
        assertTrue(guide.isShowing());
        assertEquals(View.GONE, guide.findViewById(R.id.guideButton).getVisibility());
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        ViewGroup dots = guide.findViewById(R.id.doll_LinearLayout);
        // Seven pages with one dot each; the guide button appears only on the last page and only
        // the current dot uses the selected drawable.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(7, dots.getChildCount());
        pager.setCurrentItem(6);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.guideButton).getVisibility());
        assertEquals(R.drawable.guide_doll_select, shadowOf(dots.getChildAt(6).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.guide_doll_unselect, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        pager.setCurrentItem(2);
        assertEquals(View.GONE, guide.findViewById(R.id.guideButton).getVisibility());
        guide.findViewById(R.id.skipButton).performClick();
        assertFalse(guide.isShowing());
        assertNull(GuideDialog.guideDialog);
    }

    @Test
    public void israBikeBrandingReversesGuideAndMovesSkipLeft() {
        launch();
        AdPageDialog.adPageDialog.dismiss();
        Resources base = activity.getResources();
        // A Resources subclass answers IsraBike for app_name and defers every other string, so
        // only the branding check changes.
        Resources branded = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.app_name ? "IsraBike" : super.getString(id);
            }
        };
        Context israBike = new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                return branded;
            }
        };
        AdPageDialog.getAdPageDialog(israBike).show();
        assertEquals(View.GONE, AdPageDialog.adPageDialog.findViewById(R.id.adSkipButton).getVisibility());
        assertEquals(View.VISIBLE, AdPageDialog.adPageDialog.findViewById(R.id.adLeftSkipButton).getVisibility());
        AdPageDialog.adPageDialog.dismiss();

        GuideDialog guide = GuideDialog.getGuideDialog(israBike, false);
        guide.show();
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        // In the IsraBike layout the pager starts at page 6 and the guide button shows on page 0,
        // the reverse of the normal order, with dot 6 selected there.
        assertEquals(6, pager.getCurrentItem());
        assertEquals(View.GONE, guide.findViewById(R.id.guideButton).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.skipButton).getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.leftSkipButton).getVisibility());
        pager.setCurrentItem(0);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.guideButton).getVisibility());
        ViewGroup dots = guide.findViewById(R.id.doll_LinearLayout);
        assertEquals(R.drawable.guide_doll_select, shadowOf(dots.getChildAt(6).getBackground()).getCreatedFromResId());
        guide.findViewById(R.id.leftSkipButton).performClick();
        assertFalse(guide.isShowing());
    }

    @Test
    public void outboundPhoneMailBrowserAndStore() {
        launch();
        call("clickPhoneButton", "5550100");
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());
        call("sendEmailPact", "help@mail.example");
        assertEquals("mailto:help@mail.example", next().getDataString());
        for (String page : new String[]{"joinPayapalPage", "clickManualButton"}) {
            // Both calls open the given URL as a browsable ACTION_VIEW intent.
            call(page, "https://pages.example/" + page);
            Intent view = next();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
            assertEquals("https://pages.example/" + page, view.getDataString());
        }

        // No store app: the rating still completes, nothing opens.
        call("showGiveMarksBox");
        Dialog score = ShadowDialog.getLatestDialog();
        score.findViewById(R.id.btn_ok).performClick();
        assertFalse(score.isShowing());
        assertTrue(toldWith("userGiveMarksCompleted") != null);
        assertNull(next());

        // Once a resolver exists for the market URI, confirming the rating opens the store on this
        // package.
        Uri store = Uri.parse("market://details?id=" + activity.getPackageName());
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "store.example";
        storeApp.activityInfo.name = "store.example.Details";
        storeApp.activityInfo.applicationInfo = new ApplicationInfo();
        storeApp.activityInfo.applicationInfo.packageName = "store.example";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, store), storeApp);
        call("showGiveMarksBox");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(store, next().getData());
    }

    @Test
    public void smallPageCalls() {
        launch();
        call("setNotification", "Ride over", "Thanks");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Title and message are joined with a newline in one alert with an OK button.
        assertEquals("Ride over\nThanks", shadowOf(alert).getMessage().toString());
        assertEquals("OK", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        call("changeToTestServer");
        // The test-server switch points the SAAS address at the backend under pre/v1/.
        assertEquals(server.baseUrl + "pre/v1/", NetworkAdressEnv.SAAS_VERSION_URL);

        // A first back press is handled and told to the page as clickBackButton.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(toldWith("clickBackButton") != null);
        int toldCount = told().size();
        // A repeated back press (repeat count 1) and the menu key must tell the page nothing.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(toldCount, told().size());

        // Pairs of page call and expected NowShowPage.nowPageId.
        String[][] pages = {{"joinReportPage", "6"}, {"leaveReportPage", "1"}, {"joinCampusCertificationPage", "7"},
                {"leaveCertificationPage", "2"}, {"joinRegionListPage", "8"}, {"leaveRegionListPage", "3"}};
        for (String[] page : pages) {
            call(page[0]);
            assertEquals(page[0], Integer.parseInt(page[1]), NowShowPage.nowPageId);
        }
        activity.redicttoalertpage();
        assertEquals(5, NowShowPage.nowPageId);
        activity.redicttoprofilepage();
        assertEquals(2, NowShowPage.nowPageId);
        activity.redicttologinpage();
        assertEquals(3, NowShowPage.nowPageId);
        activity.redicttomainpage();
        assertEquals(1, NowShowPage.nowPageId);

        int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        activity.topbarheight("1334", "40", "750");
        // The height is 40 of 1334 design units scaled to the screen; with an 800 px screen,
        // 40/1334*800 = 23.99 gives 23.
        assertEquals((int) (40f / 1334 * screenHeight), (int) GameData.deviceData.topBarHeight);
    }

    @Test
    public void refusedPermissionsShowSettingsDialog() {
        launch();
        // Launch asks for location with request code 1008.
        assertEquals(1008, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        activity.onRequestPermissionsResult(1008, location, new int[]{PackageManager.PERMISSION_DENIED});
        // The settings dialog appears only after three seconds of looper time.
        idle(3000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.android_location_permissions), shadowOf(dialog).getMessage().toString());
        // Drains intents started earlier so that next() afterwards returns the one from the dialog
        // button.
        while (next() != null) {
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(android.provider.Settings.ACTION_SETTINGS, next().getAction());

        call("scanQrCodeReady");
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Refused camera permission, request code 1005, shows the camera settings dialog.
        activity.onRequestPermissionsResult(1005, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog camera = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.android_camera_permissions), shadowOf(camera).getMessage().toString());
        // Location allowed later hides only the location prompt; the camera one stays.
        shadowOf(activity.getApplication()).grantPermissions(location[0], Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(1008, location, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(camera.isShowing());
        camera.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button closes the camera dialog.
        idle(10);
        assertFalse(camera.isShowing());
    }
}
