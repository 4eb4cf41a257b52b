/*
 * Covers uploads and sharing that go through the backend replacement: an avatar from the album or
 * camera, a certification photo, a recharge, the order-id log and the share sheets. Uploads follow
 * one order: the page is asked for a signature, the test answers for the named action, and the
 * page is then told the result. Failure paths are checked as well: a refused signature ends in a
 * toast with no completion message, and a failed web-view capture starts no share sheet.
 */
package com.dorvetec.ohbike;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.ohbikewebview.DorvetecXWalkView;
import com.dorvetec.ohbike.util.SystemUtils;
import com.dorvetec.vbike.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.xwalk.core.XWalkGetBitmapCallback;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UploadTest extends PhotoTest {

    @Test
    public void albumPhotoBecomesTheAvatar() throws Exception {
        launch();
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        activity.redicttoprofilepage();
        activity.changeAvatarFromPhoto();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File png = new File(activity.getCacheDir(), "album.png");
        // A real PNG is written to the cache so that the picked Uri points to readable image
        // content.
        image(png, "png");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        sign("uploadAvatarImage");
        waitForTold("userChangeAvatarCompleted");
        // The progress dialog reaches 100% and is then hidden.
        assertNotNull(toldWith("'setDialogWithLabel','100%...'"));
        assertNotNull(toldWith("hideDialogWithLabel"));
    }

    @Test
    public void refusedUploadIsToastedNotCompleted() throws Exception {
        launch();
        allowCamera();
        activity.redicttoprofilepage();
        activity.changeAvatarFromCamara();
        takePhoto();
        waitForTold("'uploadAvatarImage')");
        // This signature payload is one the backend does not accept; its "unknown request" reply
        // is appended to the upload_failed text.
        call("setSignature", b64("{\"t\":\"update\"}"), "uploadAvatarImage");
        String refused = activity.getString(R.string.upload_failed) + ":unknown request";
        waitFor("the error toast", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog was still shown before the failure.
        assertNotNull(toldWith("'setDialogWithLabel','"));
        assertNull(toldWith("userChangeAvatarCompleted"));
    }

    @Test
    public void certificationPhotoUrlGoesToThePage() throws Exception {
        launch();
        allowCamera();
        call("joinCampusCertificationPage");
        call("getUploadCertificationImageUrl", "studentCard");
        takePhoto();
        sign("uploadCertificationNormalImage");
        waitForTold("setUploadCertificationImageUrl");
        String told = toldWith("setUploadCertificationImageUrl");
        // The stored URL is cut from the server's base URL up to the quoted slot argument that
        // follows it.
        String url = told.substring(told.indexOf(server.baseUrl), told.indexOf("','studentCard'"));
        try (InputStream in = new URL(url).openStream()) {
            // The first two bytes, 0xFF 0xD8, are the JPEG start-of-image marker, so the served
            // file is the JPEG camera photo.
            assertEquals(0xFFD8, in.read() << 8 | in.read());
        }
    }

    @Test
    public void rechargeIsSentToTheBackend() {
        launch();
        activity.userrecharge("paypal", "100");
        // The amount passed as the string "100" is sent to the page as the number 100.
        assertTrue(toldWith("'recharge')").contains("\"amount\":100"));
        sign("recharge");
        waitForTold("userRechargeCompleted");
    }

    @Test
    public void orderIdIsKeptAndTheLogUploaded() throws Exception {
        launch();
        // An address containing + and @ shows the label's URL encoding: %2B and %40.
        GameData.userData.userEmailAddressOrPhoneNumber = "kim+rides@mail.example";
        call("setOrderId", "O77");
        assertEquals("O77", activity.getSharedPreferences(activity.getString(R.string.key_ohbike_user_info), 0)
                .getString("orderId", ""));
        sign("uploadLogSignature");
        waitFor("the log upload", () -> !server.logLines().isEmpty());
        String line = server.logLines().get(0);
        assertTrue(line.contains("t=info"));
        assertTrue(line.contains("lable=kim%2Brides%40mail.example"));
        // The json parameter is URL-decoded and then Base64-decoded to find the logged order-id
        // entry.
        String json = URLDecoder.decode(line.substring(line.indexOf("json=") + 5).split("&")[0], "UTF-8");
        assertTrue(new String(Base64.decode(json, Base64.DEFAULT)).contains("Set order ID,ID: O77"));
    }

    @Test
    public void shareSheetsGetTheTextAndTheCapture() throws Exception {
        launch();
        call("shareInvitingCodePage", "invite", "CODE42", b64("{\"title\":\"Ride free\",\"text\":\"Join me\"}"));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The title, code and text are joined with newlines in that order.
        assertEquals("Ride free\nCODE42\nJoin me", share.getStringExtra(Intent.EXTRA_TEXT));
        call("shareToSNS", "Ride", "with", "me");
        assertEquals("Ride\nwith\nme", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        SystemUtils.captureWebView(activity, (DorvetecXWalkView) webview);
        waitFor("the image share sheet", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent image = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", image.getType());
        Uri stream = image.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dorvetec.vbike.provider", stream.getAuthority());
        // The image is saved under images/ in the cache directory with the Uri's last path segment
        // as its name, and it must not be empty.
        assertTrue(new File(activity.getCacheDir(), "images/" + stream.getLastPathSegment()).length() > 0);
        // a failed capture shares nothing
        SystemUtils.captureWebView(activity, new DorvetecXWalkView(activity, null) {
            @Override
            public void captureBitmapAsync(XWalkGetBitmapCallback callback) {
                // A null bitmap with result code 1 models a failed capture.
                callback.onFinishGetBitmap(null, 1);
            }
        });
        idle(50);
        // After 50 ms of idling, nothing has been started.
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}
