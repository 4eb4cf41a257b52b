/*
 * Checks how a login is saved, restored at the next start and cleared on logout, and also covers
 * social sign-in results and page tracking. userdatacallback stores the user in the user-info
 * preferences and registers a push alias; the page's ak/uk answer then becomes a Zendesk push
 * identifier. Building or reloading a SplashActivity rebuilds GameData.userData from those
 * preferences, and logoutcompelete clears each of them. restart() resets the state before every
 * reload so that the asserted values come from InitCacheData alone. signIn() counts
 * hideLoginLoadingBar messages over everything the page was told, so its results are running
 * totals within a test.
 */
package com.dorvetec.ohbike;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.dorvetec.ohbike.activity.SplashActivity;
import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.data.NetworkAdressEnv;
import com.dorvetec.ohbike.staticinfo.NowShowPage;
import com.dorvetec.vbike.R;
import com.facebook.AccessToken;
import com.flurry.android.FlurryAgent;
import com.umeng.message.PushAgent;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionTest extends AppTest {

    private SharedPreferences userPrefs() {
        return activity.getSharedPreferences(activity.getString(R.string.key_ohbike_user_info), 0);
    }

    private Set<String> aliases() {
        // Returns the aliases registered under the alias type named by the umeng_alias resource.
        return PushAgent.getInstance(activity).aliases.get(activity.getString(R.string.umeng_alias));
    }

    @Test
    public void sessionIsSavedRestoredAtNextStartAndClearedOnLogout() {
        launch();
        activity.userdatacallback("tok1", "Ann", "ann@x.org", "0", "12", "1", "Paris");
        idle(50);
        assertNotNull(toldWith("initUserInfo('tok1','Ann'"));
        assertEquals("tok1", userPrefs().getString("userToken", ""));
        assertTrue(aliases().contains("12"));
        // After login the page is asked for ak and uk; the answer is stored as the JSON push
        // identifier checked below.
        assertNotNull(toldWith("getAkAndUkFromH5"));
        call("setAkAndUkToNative", "ak", "uk");
        String ak = "{\"ak\":\"ak\",\"uk\":\"uk\"}";
        assertTrue(ZendeskConfig.INSTANCE.getPushIdentifiers().contains(ak));

        // Only creating a new splash reloads the saved session; the following checks read
        // GameData, not the preferences.
        Robolectric.buildActivity(SplashActivity.class).create();
        assertEquals("tok1", GameData.userData.userToken);
        assertEquals("Ann", GameData.userData.GetUserNickName());
        assertEquals(12, GameData.userData.userId);
        assertEquals("Paris", GameData.userData.userChooseArea);

        // A current Facebook token is set so the logout can be seen clearing it.
        AccessToken.setCurrentAccessToken(new AccessToken("fb"));
        activity.logoutcompelete();
        idle(50);
        assertTrue(userPrefs().getAll().isEmpty());
        assertEquals("", GameData.userData.userToken);
        assertFalse(aliases().contains("12"));
        assertNull(toldWith("','0','2'"));
        assertFalse(ZendeskConfig.INSTANCE.getPushIdentifiers().contains(ak));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void restoreTakesLoginTypeFromLoginAndCheckBoxFromText() {
        launch();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        // Across these reloads the restored login type follows the login text: an e-mail gives 1,
        // digits give 0, and an empty string gives 1.
        activity.userdatacallback("t", "n", "a@b.c", "0", "3", "0", "");
        restart(splash);
        assertEquals(1, NetworkAdressEnv.loginType);
        assertEquals(0, GameData.userData.isCheckBox);
        activity.userdatacallback("t", "n", "0612", "1", "3", "1", "");
        restart(splash);
        assertEquals(0, NetworkAdressEnv.loginType);
        assertEquals(1, GameData.userData.isCheckBox);
        activity.userdatacallback("t", "n", "", "1", "3", "1", "");
        restart(splash);
        assertEquals(1, NetworkAdressEnv.loginType);
        // After logout the preferences are empty, so the defaults appear: login type 0, check box
        // 1 and user id 0.
        activity.logoutcompelete();
        restart(splash);
        assertEquals(0, NetworkAdressEnv.loginType);
        assertEquals(1, GameData.userData.isCheckBox);
        assertEquals(0, GameData.userData.userId);
    }

    /**
     * GameData is re-initialised and the two values are set to -1, so any value InitCacheData
     * fails to set shows up as -1 and fails the check.
     */
    private static void restart(SplashActivity splash) {
        GameData.Init();
        GameData.userData.isCheckBox = -1;
        NetworkAdressEnv.loginType = -1;
        splash.InitCacheData();
    }

    /** The page asks for a sign-in; the sign-in screen answers with resultCode and data. */
    private int signIn(String name, int resultCode, Intent data) {
        call(name);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
        idle(50);
        int hides = 0;
        for (String url : told()) {
            hides += url.contains("hideLoginLoadingBar") ? 1 : 0;
        }
        return hides;
    }

    @Test
    public void socialSignInTellsTokenOrHidesLoadingBar() {
        launch();
        // The expected counts are cumulative: a Facebook cancel makes it 1, a Google cancel 2, and
        // a Twitter error 3, while each success leaves the count as it was.
        assertEquals(0, signIn("facebooklogin", Activity.RESULT_OK, new Intent().putExtra("access_token", "fbT")));
        assertNotNull(toldWith("'setFacebookToken','fbT'"));
        assertEquals(1, signIn("facebooklogin", Activity.RESULT_CANCELED, null));
        assertEquals(1, signIn("googlelogin", Activity.RESULT_OK, new Intent().putExtra("id_token", "gT")));
        assertNotNull(toldWith("'setGoogleToken','gT'"));
        assertEquals(2, signIn("googlelogin", Activity.RESULT_CANCELED, null));
        assertEquals(2, signIn("twitterlogin", Activity.RESULT_OK,
                new Intent().putExtra("token", "tT").putExtra("secret", "tS")));
        assertNotNull(toldWith("'setTwitterToken','tT','tS'"));
        // An OK result that carries an "error" extra is handled as a failure and hides the loading
        // bar.
        assertEquals(3, signIn("twitterlogin", Activity.RESULT_OK, new Intent().putExtra("error", "denied")));
    }

    @Test
    public void flurryPointLogsEventAndTracksPage() {
        launch();
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        // Baseline listener count: joining scanQrCode adds one light-sensor listener, and leaving
        // the page removes it again.
        int before = sensors.getListeners().size();
        call("pushFlurryPoint", "joinPage", b64("{\"page\":\"scanQrCode\"}"));
        List<FlurryAgent.Event> events = FlurryAgent.getLoggedEvents();
        FlurryAgent.Event last = events.get(events.size() - 1);
        assertEquals("joinPage", last.name);
        assertEquals("scanQrCode", last.params.get("page"));
        assertEquals(before + 1, sensors.getListeners().size());
        call("pushFlurryPoint", "leavePage", b64("{\"page\":\"scanQrCode\"}"));
        assertEquals(before, sensors.getListeners().size());
        call("pushFlurryPoint", "joinPage", b64("{\"page\":\"profile\"}"));
        // Joining the profile page sets the current page id to 2.
        assertEquals(2, NowShowPage.nowPageId);
    }
}
