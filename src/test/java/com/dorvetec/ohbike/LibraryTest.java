/*
 * Calls helper library code of the bike app directly, mostly inside a launched activity: map
 * helpers (dash lines, the 0.05° block grid, distances), the guide dialog's bitmap scaling, the
 * language pack and the error messages and user parsing that use it, and the HTTP manager's
 * version calls against the test server. The guide dialog is a static singleton, so the test
 * clears it before and after use so that no other test sees this activity's dialog.
 */
package com.dorvetec.ohbike;

import android.app.AlertDialog;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Xml;
import android.view.View;
import android.widget.Toast;

import com.dorvetec.ohbike.activity.GuideDialog;
import com.dorvetec.ohbike.data.LanguagePacketListData;
import com.dorvetec.ohbike.data.subdata.UserData;
import com.dorvetec.ohbike.httppro.HttpErrorHandleInfo;
import com.dorvetec.ohbike.httppro.HttpManager;
import com.dorvetec.ohbike.httppro.callback.IHttpResponder;
import com.dorvetec.ohbike.util.MapHelper;
import com.dorvetec.ohbike.util.SystemUtils;
import com.dorvetec.vbike.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Proxy;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Library calls the app never makes; each is called directly in the running app. */
public class LibraryTest extends AppTest {

    @Test
    public void mapHelperDashLineBlocksAndDistance() throws Exception {
        launch();
        // The JSON uses unquoted keys, which org.json reads leniently; the points keep their
        // order, and the line gets a colour and a two-entry dash pattern.
        PolylineOptions line = MapHelper.drawDashLine(activity, new JSONArray("[{lat:1,lng:2},{lat:1.5,lng:2.5}]"));
        assertEquals(2.5, line.points.get(1).longitude, 0);
        assertEquals(Color.RED, line.color);
        assertEquals(2, line.pattern.size());

        GoogleMap map = mapService().googleMap;
        // Padding 0 fits the bounds to the view, but the view's aspect ratio usually widens one
        // side, so the checks use the projection's real visible region, not the bounds given.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(22.2, 114.1), new LatLng(22.4, 114.3)), 0));
        VisibleRegion region = map.getProjection().getVisibleRegion();
        double[] blocks = MapHelper.blockMap(map);
        // South-west corners of the 0.05° cells that cover the visible region, row by row.
        double lat0 = blocks[0], lng0 = blocks[1], lat1 = blocks[blocks.length - 2], lng1 = blocks[blocks.length - 1];
        // The first cell must hold the south-west corner: its lower edge is at or below the corner
        // and less than one 0.05° cell away.
        assertTrue(lat0 <= region.nearLeft.latitude && region.nearLeft.latitude < lat0 + 0.05);
        assertTrue(lng0 <= region.nearLeft.longitude && region.nearLeft.longitude < lng0 + 0.05);
        // The last cell must hold the north-east corner, with the strict and inclusive ends
        // swapped, so a corner exactly on a cell edge adds no empty row or column.
        assertTrue(lat1 < region.farRight.latitude && region.farRight.latitude <= lat1 + 0.05);
        assertTrue(lng1 < region.farRight.longitude && region.farRight.longitude <= lng1 + 0.05);
        // Cells are 0.05° apart, which is 20 per degree; e.g. lat0 22.15 and lat1 22.40 give
        // round(0.25 × 20) + 1 = 6 rows, and rounding absorbs floating error in the stored
        // corners.
        long rows = Math.round((lat1 - lat0) * 20) + 1, columns = Math.round((lng1 - lng0) * 20) + 1;
        // Each cell gives one latitude and one longitude, so the array holds two doubles per cell
        // with no gaps or repeats.
        assertEquals(rows * columns * 2, blocks.length);
        // The second pair is the next cell east in the first row, so longitude changes fastest
        // within a row.
        assertEquals(lng0 + 0.05, blocks[3], 1e-9);

        // One degree along a meridian on a sphere of radius 6371 km is 6371000 × π / 180 ≈ 111195
        // m, checked to within one metre.
        assertEquals(111195, MapHelper.getDistance(new LatLng(0, 0), new LatLng(1, 0)), 1);
    }

    @Test
    public void guideBitmapsFitTheScreen() {
        launch();
        GuideDialog.guideDialog = null;
        GuideDialog guide = GuideDialog.getGuideDialog(activity, false);
        int width = SystemUtils.getScreenWidth(activity);
        // A guide page is scaled to the full screen width and a 16:9 portrait height, allowing two
        // pixels for rounding.
        Bitmap page = guide.load(R.drawable.guide1, null);
        assertEquals(width, page.getWidth());
        assertEquals(width * 16 / 9.0, page.getHeight(), 2);

        // For a source twice the screen width, the scale is 0.8w / 2w = 0.4, so the height becomes
        // 300 × 0.4 = 120, and fitBitmap recycles the source afterwards.
        Bitmap source = Bitmap.createBitmap(2 * width, 300, Bitmap.Config.ARGB_8888);
        Bitmap fitted = guide.fitBitmap(source);
        assertEquals((int) (width * 0.8), fitted.getWidth());
        assertEquals(120, fitted.getHeight());
        assertTrue(source.isRecycled());

        View view = new View(activity);
        // The view is measured first so it has a size; scaleImage sets the background only when
        // the pre-draw listener fires.
        view.measure(makeMeasureSpec(width, EXACTLY), makeMeasureSpec(200, EXACTLY));
        guide.scaleImage(activity, view, R.drawable.guide1);
        view.getViewTreeObserver().dispatchOnPreDraw();
        Bitmap background = ((BitmapDrawable) view.getBackground()).getBitmap();
        assertEquals(width, background.getWidth());
        assertEquals(200, background.getHeight(), 1);
        // A view three screens tall does not stretch the image: its background keeps the page's
        // 16:9 height.
        View tall = new View(activity);
        tall.measure(makeMeasureSpec(width, EXACTLY), makeMeasureSpec(3 * width, EXACTLY));
        guide.scaleImage(activity, tall, R.drawable.guide1);
        tall.getViewTreeObserver().dispatchOnPreDraw();
        assertEquals(width * 16 / 9.0, ((BitmapDrawable) tall.getBackground()).getBitmap().getHeight(), 2);
        GuideDialog.guideDialog = null;
    }

    /** The language pack as the resource parser the app reads it with. */
    private static XmlResourceParser languagePack(String xml) throws Exception {
        XmlPullParser pull = Xml.newPullParser();
        pull.setInput(new StringReader(xml));
        // Each resource-parser call is forwarded to the pull parser by name and parameter types,
        // so only methods that XmlPullParser also declares can be used; getAttributeIntValue is
        // answered by parsing the attribute text at index args[0] and ignores the default value.
        return (XmlResourceParser) Proxy.newProxyInstance(LibraryTest.class.getClassLoader(), new Class<?>[]{XmlResourceParser.class},
                (proxy, method, args) -> method.getName().equals("getAttributeIntValue")
                        ? Integer.valueOf(pull.getAttributeValue((int) args[0]))
                        : XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(pull, args));
    }

    @Test
    public void languagePackErrorMessagesAndUserData() throws Exception {
        launch();
        // Two entries share the key HELLO, and the later one (id 3) replaces the earlier; a key
        // that is not in the pack reads as the empty string.
        LanguagePacketListData.ParseDataFromXml(languagePack("<pack><languagepack id=\"1\" text=\"Load failed\" key=\"API_LOAD_ERROR\"/>"
                + "<languagepack id=\"2\" text=\"Hi\" key=\"HELLO\"/><languagepack id=\"3\" text=\"Hello\" key=\"HELLO\"/></pack>"));
        assertEquals("Hello", LanguagePacketListData.GetLanWithLanId("HELLO"));
        assertEquals(3, LanguagePacketListData.lanPacketList.get("HELLO").id);
        assertEquals("", LanguagePacketListData.GetLanWithLanId("NOT_THERE"));

        // The text is the API_LOAD_ERROR entry joined to the status code with a colon.
        HttpErrorHandleInfo.showLoadErrorInfo(404, "not found", Toast.LENGTH_SHORT);
        assertEquals("Load failed:404", ShadowToast.getTextOfLatestToast());
        // With the pack emptied, the status text given to the call is shown unchanged, as a toast
        // or as an alert message depending on the mode.
        LanguagePacketListData.lanPacketList.clear();
        HttpErrorHandleInfo.showCodeStatusErrorInfo("Bad code", HttpErrorHandleInfo.SHOW_INFO_WITH_TOAST, Toast.LENGTH_SHORT);
        assertEquals("Bad code", ShadowToast.getTextOfLatestToast());
        HttpErrorHandleInfo.showCodeStatusErrorInfo("No bike here", HttpErrorHandleInfo.SHOW_ALRET_DIALOG, 0);
        assertEquals("No bike here", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        boolean[] retried = {false};
        HttpErrorHandleInfo.ShowAlertDialog("Retry?", "Yes", (d, w) -> retried[0] = true, "No", (d, w) -> { });
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No", retry.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        // AlertDialog sends button clicks through a message on the main looper, so the looper must
        // run before the listener's effect can be seen.
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(retried[0]);

        UserData user = new UserData();
        // The fields sit under a data object; a later payload with no userId and no nickName
        // leaves all three earlier values as they were, even the userToken it carries.
        user.ParseUserData("{\"data\":{\"userToken\":\"t1\",\"userId\":\"42\",\"nickName\":\"Ann\"}}");
        assertEquals("t1/42/Ann", user.userToken + "/" + user.userId + "/" + user.GetUserNickName());
        user.ParseUserData("{\"data\":{\"userToken\":\"t2\"}}");
        assertEquals("t1/42/Ann", user.userToken + "/" + user.userId + "/" + user.GetUserNickName());
    }

    @Test
    public void versionPublishReachesTheServer() {
        // The responder is called back by the HTTP layer, so the answer goes into an array and the
        // test waits for it instead of reading it at once.
        String[] answer = new String[1];
        HttpManager manager = new HttpManager(new IHttpResponder() {
            @Override
            public void callback(int protocolId, String data) {
                answer[0] = protocolId + " " + data;
            }

            @Override
            public void loadError(int protocolId, String statsCode) {
                answer[0] = "error " + protocolId;
            }
        }, "", "", "1.0.0", "phone");
        // The publish answer comes back under protocol 7, and the test server records the version
        // sent for each device UUID.
        manager.publishVersionAndUUIDToServer("1.0.0", "uuid-1");
        waitFor("the version publish answer", () -> answer[0] != null);
        assertTrue(answer[0], answer[0].startsWith("7 ") && answer[0].contains("uuid-1"));
        assertEquals("1.0.0", server.devices.get("uuid-1"));
        answer[0] = null;
        manager.getVersion();
        waitFor("the version file", () -> answer[0] != null);
        assertTrue(answer[0], answer[0].startsWith("17 "));
    }
}
