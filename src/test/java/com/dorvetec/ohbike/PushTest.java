/*
 * Checks how the app handles push messages handed over by the push agent's test double. The tests
 * cover what the page is told once it is ready, ticket replies that open a dialog leading to the
 * ticket screen, custom messages that post a notification and reopen the app, and how odd extras
 * are read. message() builds each message, deliver() hands it over, and the result is read back
 * from the log of calls made to the page. The showExchangePanel payload is the test's view of what
 * each message became.
 */
package com.dorvetec.ohbike;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.httppro.callback.PushCallback;
import com.dorvetec.ohbike.util.SPUtils;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;
import com.dorvetec.vbike.R;
import com.pelvono.OhBikeApplication;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.requests.ViewRequestActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    private PushAgent push() {
        return PushAgent.getInstance(activity);
    }

    /** A custom message with extras given as key, value pairs (none: no extras at all). */
    private static UMessage message(String custom, String... extra) {
        UMessage msg = new UMessage();
        msg.custom = custom;
        // With no extras, msg.extra stays unset rather than empty; extras must come in pairs, or
        // the loop reads past the end.
        if (extra.length > 0) {
            msg.extra = new HashMap<>();
            for (int i = 0; i < extra.length; i += 2) {
                msg.extra.put(extra[i], extra[i + 1]);
            }
        }
        return msg;
    }

    /** The push server delivers the message; returns the exchange panel data the page is then told. */
    private String deliver(String custom, String... extra) {
        push().deliverMessage(message(custom, extra));
        // idle(50) lets the handling that the app posted to the main looper finish.
        idle(50);
        String panel = null;
        // The whole log is scanned and the last panel kept, so a delivery that tells the page
        // nothing returns the previous payload.
        for (String url : told()) {
            if (url.contains("'showExchangePanel'")) {
                // 21 is the length of the prefix 'showExchangePanel',' and the two characters
                // dropped at the end are the closing quote and parenthesis.
                panel = url.substring(url.indexOf("'showExchangePanel','") + 21, url.length() - 2);
            }
        }
        return panel;
    }

    @Test
    public void pageReadyTellsUserRegistersPushAndOpensLaunchExtra() {
        // The user id and the stored identity are set before launch, so the ready page picks them
        // up.
        GameData.userData.userId = 5;
        SPUtils.put(RuntimeEnvironment.getApplication(), "zendeskJwtIdentity", "storedAk");
        // The launch intent carries a custom payload, as when the app is opened from a
        // notification.
        launch(new Intent(Intent.ACTION_MAIN).putExtra("custom", "{\"msg\":\"hi\",\"type\":\"2\"}"));
        activity.indexready();
        idle(50);
        assertNotNull(toldWith("initUserInfo("));
        assertNotNull(toldWith("'getNativeLanguage'"));
        assertTrue(ZendeskConfig.INSTANCE.getPushIdentifiers().contains("storedAk"));
        // The token update carries the push registration id and user id 5.
        assertNotNull(toldWith("'updateTokenKeyToServer','" + push().getRegistrationId() + "','5','2'"));
        assertTrue(push().aliases.get(activity.getString(R.string.umeng_alias)).contains("5"));
        assertNotNull(toldWith("'showExchangePanel','{\"msg\":\"hi\",\"type\":\"2\"}'"));
        assertNotNull(toldWith("'getAkAndUkFromH5'"));
        // The page's answer adds an identity made as JSON from the two keys.
        call("setAkAndUkToNative", "ak1", "uk1");
        assertTrue(ZendeskConfig.INSTANCE.getPushIdentifiers().contains("{\"ak\":\"ak1\",\"uk\":\"uk1\"}"));
    }

    @Test
    public void ticketPushShowsDialogThatOpensTicket() {
        launch();
        // An extra holding a ticket id makes the message a ticket reply, shown as a dialog titled
        // with the message text.
        deliver("New reply", "zendesk_sdk_request_id", "42");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New reply", ((TextView) dialog.findViewById(R.id.dialao_to_ticket_title)).getText().toString());
        // OK opens the ticket screen with that id.
        dialog.findViewById(R.id.btn_ticket_ok).performClick();
        Intent ticket = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewRequestActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals("42", ticket.getStringExtra("requestId"));
        // closed by a touch outside, then the screen is gone: the next ticket push gets a dialog of its own
        deliver("Second reply", "zendesk_sdk_request_id", "43");
        ShadowDialog.getLatestDialog().cancel();
        idle(10);
        controller.pause().stop().destroy();
        launch();
        // The title shows this dialog was built for the new message and not left over from the
        // destroyed screen.
        deliver("Third reply", "zendesk_sdk_request_id", "44");
        assertEquals("Third reply", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialao_to_ticket_title)).getText().toString());
        // one ticket call a message
        int[] tickets = {0};
        ((OhBikeApplication) activity.getApplication()).pushCallback = new PushCallback() {
            @Override
            public void onPushCustomSuccess(String message) {
            }

            @Override
            public void onPushToTicketPage(String id, String[] response) {
                tickets[0]++;
            }
        };
        deliver("Fourth reply", "zendesk_sdk_request_id", "45");
        assertEquals(1, tickets[0]);
    }

    @Test
    public void customMessageNotifiesShowsPanelAndClickOpensApp() {
        launch();
        String json = "{\"msg\":\"Free ride\",\"type\":\"3\"}";
        // Extras with type 3 turn into the panel JSON, with the message text as msg.
        assertEquals(json, deliver("Free ride", "type", "3"));
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Notification 103 shows the text, and its tap intent carries the same JSON under custom.
        Notification notification = shadowOf(manager).getNotification(103);
        assertEquals("Free ride", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(json, shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("custom"));
        // The start is recorded on the application, not the activity, and it opens WXEntryActivity
        // with that JSON.
        push().clickNotification(message("Free ride", "type", "3"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(json, opened.getStringExtra("custom"));
    }

    @Test
    public void pushExtrasDefaultTypeAndIgnoreBlankTicketIds() {
        launch();
        // A type that is not a number reads as 0.
        assertEquals("{\"msg\":\"x\",\"type\":\"0\"}", deliver("x", "type", "abc"));
        // A blank or empty ticket id does not count as a ticket: the panel gets an empty object,
        // and no dialog has the ticket button.
        assertEquals("{}", deliver("s", "zendesk_sdk_request_id", " "));
        assertEquals("{}", deliver("b", "zendesk_sdk_request_id", ""));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertNull(dialog.findViewById(R.id.btn_ticket_ok));
        }
    }
}
