/*
 * Walks the splash screen through its start-up cases in a single test. It first checks the Zendesk
 * URL and JWT identity configured at application start. It then checks that a splash brought to
 * the front finishes with no toast, and that a main screen with no user data sends the user back
 * to the splash. With a login written straight into preferences, a fresh splash shows the version
 * toast, restores the user, opens the main screen after a delay and finishes. A splash left with
 * Back and destroyed opens nothing.
 */
package com.dorvetec.ohbike;

import android.app.Application;
import android.content.Intent;

import com.dorvetec.ohbike.activity.SplashActivity;
import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.data.NetworkAdressEnv;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;
import com.dorvetec.vbike.R;
import com.zendesk.sdk.model.access.JwtIdentity;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void splashRestoresLoginAndOpensMainScreen() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.zendesk_help_url), ZendeskConfig.INSTANCE.getZendeskUrl());
        assertTrue(ZendeskConfig.INSTANCE.getIdentity() instanceof JwtIdentity);

        // An older splash brought to front finishes at once; the main screen without data goes back to the splash.
        SplashActivity front = Robolectric.buildActivity(SplashActivity.class,
                new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).setup().get();
        assertTrue(front.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        // With no user data, the main screen finishes during create and starts the splash instead.
        GameData.userData = null;
        WXEntryActivity main = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        assertTrue(main.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A stored e-mail login (stored type says phone) comes back as type 1, the check box defaults to 1.
        app.getSharedPreferences(app.getString(R.string.key_ohbike_user_info), 0).edit()
                .putString("userToken", "token7").putInt("userId", 7).putInt("loginType", 0)
                .putString("userEmailAddressOrPhoneNumber", "rider@mail.example").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertEquals("1.0.0", ShadowToast.getTextOfLatestToast());
        assertEquals("token7", GameData.userData.userToken);
        assertEquals(7, GameData.userData.userId);
        assertEquals(1, NetworkAdressEnv.loginType);
        assertEquals(1, GameData.userData.isCheckBox);
        // The main screen is started only after a delay, so nothing is pending yet and the next
        // line polls for it.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent, because getNextStartedActivity
        // consumes it and a later poll would return null.
        waitFor("the main screen", () -> next[0] != null || (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(WXEntryActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Back before the two seconds are up: the main screen does not open.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // 2500 ms is longer than the two-second delay, so a start that was still pending would
        // already have happened.
        Thread.sleep(2500);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }
}
