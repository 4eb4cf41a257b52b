/*
 * Drives the bike-report flows from the page's calls through to the support tickets they create.
 * The first test takes a camera photo, lets the signed upload finish, and submits a report that
 * carries the photo's path. It then reads the newest ticket from the Zendesk request provider and
 * checks its tags, attachment, custom fields and description, and goes on to the help centre and
 * contact screens. The second test shows how the login shapes the ticket's text: an e-mail login
 * adds Email and NickName lines, while a phone login adds only the nickname.
 */
package com.dorvetec.ohbike;

import android.content.Intent;

import com.dorvetec.ohbike.data.staticinfo.ZendeskCustomId;
import com.dorvetec.ohbike.util.SystemUploadImageUtil;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.support.SupportActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportTest extends PhotoTest {

    @Test
    public void reportWithPhotoBecomesATicket() throws Exception {
        launch();
        allowCamera();
        call("setOrderId", "O77");
        call("joinReportPage");
        call("getUploadImageUrl", "bikeReport");
        takePhoto();
        sign("uploadNormalImage");
        String photo = SystemUploadImageUtil.mImagePath;
        // The page gets the local image path for its 'bikeReport' slot, and the same path is then
        // put into urlList so that the ticket can attach it.
        waitForTold("'setUploadImageUrl','" + photo + "','bikeReport'");
        JSONObject report = report().put("urlList", new JSONArray().put(photo)).put("bikeId", "B1001");
        call("reportBikeIssueSubmit", b64(report.toString()));
        waitForTold("reportBikeIssueComplete");
        CreateRequest ticket = lastTicket();
        // The errorListNumber entries [1, 5] from report() come back as these two tags, in the
        // same order.
        assertEquals(Arrays.asList("locked_but_still_charging", "chain"), ticket.getTags());
        // The first attachment token resolves to a stored upload, which shows the photo was really
        // uploaded and not only named.
        assertNotNull(ZendeskConfig.INSTANCE.provider().uploadProvider().getUpload(ticket.getAttachments().get(0)));
        assertEquals("B1001", field(ticket.getCustomFields(), ZendeskCustomId.QR_CODE));
        assertEquals("O77", field(ticket.getCustomFields(), ZendeskCustomId.ORDER_ID));
        assertTrue(ticket.getDescription().contains("Description:brake loose\nBikeId:B1001"));
        // help centre with the order's fields, and the contact form
        call("clickReportButton");
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), help.getComponent().getClassName());
        // Opening the help centre copies the order id O77 into the global config's custom fields,
        // so this check reads the config and not the ticket.
        assertEquals("O77", field(ZendeskConfig.INSTANCE.getCustomFields(), ZendeskCustomId.ORDER_ID));
        call("submitIssueContent");
        assertEquals(ContactZendeskActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reportMessageFollowsTheLoginAndLocation() throws Exception {
        launch();
        // Only the third and sixth arguments change in the second half of this test; with "1" in
        // the sixth, the e-mail is written into the message.
        activity.userdatacallback("tok", "Ann", "ann@mail.test", "1", "42", "1", "Taipei");
        JSONObject issue = report().put("type", "parking").put("errorList", new JSONArray().put("bad").put("worse"))
                .put("id", "B1003");
        call("ReportIssueByTypeSubmit", b64(issue.toString()));
        waitForTold("'ReportIssueByTypeComplete','parking'");
        CreateRequest ticket = lastTicket();
        String text = ticket.getDescription();
        assertTrue(text.startsWith("Type:parking\nReportContent:bad,worse\nDescription:"));
        assertTrue(text.contains("\nEmail:ann@mail.test\nNickName:Ann"));
        // No device location is available here, so the fallback text closes the description and
        // also fills the GPS custom field.
        assertTrue(text.endsWith("\nLocation:can not get device location"));
        assertEquals("Location:can not get device location", field(ticket.getCustomFields(), ZendeskCustomId.GPS_LOCATION));
        assertEquals("42", field(ticket.getCustomFields(), ZendeskCustomId.USER_ID));
        // a phone login: the number stays out of the message
        activity.userdatacallback("tok", "Ann", "0912345678", "1", "42", "2", "Taipei");
        call("ReportIssueByTypeSubmit", b64(issue.toString()));
        // Until the new request arrives, lastTicket() keeps returning the first ticket, so an
        // identity comparison waits for the second one.
        waitFor("the second ticket", () -> lastTicket() != ticket);
        text = lastTicket().getDescription();
        assertTrue(text.contains("\nNickName:Ann"));
        assertFalse(text.contains("Email:") || text.contains("0912345678"));
    }

    /**
     * Base payload for both tests; callers add keys with put, which replaces existing ones, so the
     * empty urlList here is overwritten when a photo is given.
     */
    private static JSONObject report() throws Exception {
        return new JSONObject().put("urlList", new JSONArray()).put("regionName", "Xinyi").put("plateNo", "P-7")
                .put("remark", "brake loose").put("errorListNumber", new JSONArray().put(1).put(5))
                .put("firstName", "Ann").put("lastName", "Lee");
    }

    /**
     * Assumes requests are stored in submission order; with no request stored, get(-1) throws, so
     * callers wait for the completion message first.
     */
    private static CreateRequest lastTicket() {
        List<CreateRequest> all = ZendeskConfig.INSTANCE.provider().requestProvider().getRequests();
        return all.get(all.size() - 1);
    }

    /**
     * Linear scan by id that returns the first match, or null when the id is absent, so a missing
     * field fails the assertEquals instead of throwing.
     */
    private static String field(List<CustomField> fields, long id) {
        for (CustomField field : fields) {
            if (field.getId() == id) {
                return field.getValue();
            }
        }
        return null;
    }
}
