/*
 * Drives the bike map page through a fake Google map and the log of calls the app makes to the
 * page. The tests cover the location permission and GPS fix, bike and rack markers fetched after
 * the camera settles, geofence polygons with no-parking districts cut out, marker taps and the
 * refresh rules. MapAppTest holds the shared steps. Lists appear only after the page answers the
 * app's createSignature request with setSignature, so the tests wait for that request and sign it.
 * Timed work runs when idle() advances the main looper, and pause() also lets real time pass for
 * other threads.
 */
package com.dorvetec.ohbike;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;

import com.dorvetec.ohbike.data.NetworkAdressEnv;
import com.dorvetec.ohbike.util.PerimissUtil;
import com.dorvetec.vbike.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolygonOptions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for tests of the map: location permission, GPS fixes, panning, the page's signature step. */
abstract class MapAppTest extends AppTest {
    static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * Both fine and coarse location are granted on the application, so the app finds both
     * permissions held.
     */
    void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Granting before launch means the app finds the permission already held instead of asking
     * with request 1008.
     */
    void launchWithLocation() {
        grantLocation();
        launch();
    }

    GoogleMap map() {
        return mapService().googleMap;
    }

    /** The user pans and zooms the map. */
    void pan(double lat, double lng, float zoom) {
        // Position and zoom are two separate camera updates; idle(50) then runs the app's camera
        // listeners and any posted work due in that window.
        map().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
        map().moveCamera(CameraUpdateFactory.zoomTo(zoom));
        idle(50);
    }

    List<String> signatures(String name) {
        List<String> found = new java.util.ArrayList<>();
        for (String url : told()) {
            // Collects, in call order, the JSON the app asked the page to sign under name; name
            // goes into the regex as it is, so it must contain no regex characters.
            Matcher m = Pattern.compile("createSignature','(.*)','" + name + "'\\)").matcher(url);
            if (m.find()) found.add(m.group(1));
        }
        return found;
    }

    /** The page signs the last request it was asked to sign under name and hands it back. */
    void sign(String name) {
        // Waits for the request, then signs only the newest one, so a repeated request is answered
        // with its latest values.
        waitForTold("'" + name + "')");
        List<String> asked = signatures(name);
        call("setSignature", b64(asked.get(asked.size() - 1)), name);
    }

    Marker markerAt(double lat, double lng) {
        for (Marker marker : map().getMarkers()) {
            // Positions are compared exactly, so callers must pass the same decimals as the data;
            // the method returns null when no marker matches.
            if (marker.getPosition().latitude == lat && marker.getPosition().longitude == lng) return marker;
        }
        return null;
    }

    static int icon(Marker marker) {
        // The marker bitmap was made from another bitmap decoded from a drawable; the two shadow
        // lookups recover that drawable's resource id.
        return shadowOf(shadowOf(marker.icon.bitmap).getCreatedFromBitmap()).getCreatedFromResId();
    }

    String toldSince(int from, String part) {
        List<String> calls = told();
        // Only calls made after index from are searched; the first match is returned, or null.
        for (String url : calls.subList(from, calls.size())) {
            if (url.contains(part)) return url;
        }
        return null;
    }

    void pause(long millis) throws InterruptedException {
        // Sleeping lets real time pass for work on other threads; idle then runs what they posted
        // back to the main looper.
        Thread.sleep(millis);
        idle(10);
    }
}

public class MapTest extends MapAppTest {

    @Test
    public void locationPermissionFixAndReposition() {
        // Static permission state left by other tests is reset, so the location request is the one
        // pending.
        PerimissUtil.isCamera = false;
        PerimissUtil.hideDialog();
        launch();
        assertEquals(1008, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1008, new String[]{FINE}, new int[]{PackageManager.PERMISSION_DENIED});
        // After a denial, the explanation dialog only appears once the looper has run about three
        // seconds.
        idle(3000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.android_location_permissions), shadowOf(dialog).getMessage().toString());
        grantLocation();
        activity.onRequestPermissionsResult(1008, new String[]{FINE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(50);
        assertFalse(dialog.isShowing());
        // The first fix centres the camera on it at zoom 18; 121.5640 prints as 121.564.
        gps(25.0335, 121.5640);
        assertEquals("lat/lng: (25.0335,121.564)", map().getCameraPosition().target.toString());
        assertEquals(18f, map().getCameraPosition().zoom, 0);
        activity.getNowPhoneLocation();
        idle(10);
        // The page is told the last fix as quoted strings followed by '1'.
        assertNotNull(toldWith("setNowPhoneLocation('25.0335','121.564','1')"));
        // After the user pans and zooms away, relocmyposition goes back to the fix at zoom 18.
        pan(25.05, 121.52, 14);
        activity.relocmyposition();
        idle(10);
        assertEquals("lat/lng: (25.0335,121.564)", map().getCameraPosition().target.toString());
        assertEquals(18f, map().getCameraPosition().zoom, 0);
    }

    @Test
    public void nearbyBikesAfterTheCameraMoves() {
        launchWithLocation();
        pan(25.035, 121.566, 15);
        // At zoom 15 the app asks for a bike-list signature; the refresh button and the markers
        // only follow once it is signed.
        sign("getBikeListSignature");
        assertNotNull(toldWith("beginRefreshButton"));
        waitFor("bike markers", () -> map().getMarkers().size() == 4);
        // Two bikes get the normal icon and two the outside-geofence icon, as the server's data
        // marks them.
        assertEquals(R.drawable.icon_marka, icon(markerAt(25.0339, 121.5645)));
        assertEquals(R.drawable.icon_marka, icon(markerAt(25.0331, 121.5659)));
        assertEquals(R.drawable.bike_marker_geofence_out, icon(markerAt(25.0318, 121.5631)));
        assertEquals(R.drawable.bike_marker_geofence_out, icon(markerAt(25.0386, 121.5708)));
        waitForTold("stopRefreshButton");
        assertNotNull(toldWith("hideRefreshButton"));
    }

    @Test
    public void parkingRacksAboveZoom15() {
        launchWithLocation();
        // At zoom 16 the bike tip is hidden and the rack list is asked for instead.
        pan(25.034, 121.565, 16);
        assertNotNull(toldWith("hideTipsBike"));
        sign("getBikeBackRackList");
        waitFor("rack markers", () -> map().getMarkers().size() == 3);
        assertEquals(R.drawable.cycleparking_good, icon(markerAt(25.0341, 121.5640)));
        assertEquals(R.drawable.cycleparking_reward, icon(markerAt(25.0329, 121.5662)));
        assertEquals(R.drawable.img_no_parking, icon(markerAt(25.0347, 121.5655)));
        // Zooming back to 15 shows the tip again and removes every rack marker.
        int before = told().size();
        pan(25.034, 121.565, 15);
        assertNotNull(toldSince(before, "showTipsBike"));
        assertTrue(map().getMarkers().isEmpty());
    }

    @Test
    public void geofencesWithNoParkingDistrictsCutOut() throws InterruptedException {
        launchWithLocation();
        // the first request fails: it is asked again a while later, not at once
        NetworkAdressEnv.SAAS_VERSION_URL = server.baseUrl + "offline/";
        sign("getGeofenceSignature");
        server.pointAppAtIt();
        // A full second of real time and looper runs brings no polygons, so the retry is not
        // immediate.
        for (int i = 0; i < 10; i++) pause(100);
        assertEquals(0, map().getPolygons().size());
        idle(3000);
        waitFor("geofence polygons", () -> map().getPolygons().size() == 2);
        // The no-parking district is drawn first, and the fence carries the district's outline as
        // its hole.
        PolygonOptions district = map().getPolygons().get(0), fence = map().getPolygons().get(1);
        assertEquals(4, fence.points.size());
        assertEquals(district.points.toString(), fence.holes.get(0).toString());
        // Alpha 51 is 20% of 255 and 102 is 40%.
        assertEquals(Color.argb(51, 0, 160, 233), fence.fillColor);
        assertEquals(Color.argb(102, 255, 0, 0), district.fillColor);
    }

    @Test
    public void markerTapsShowPickerRouteAndTip() throws Exception {
        launchWithLocation();
        // The fix is needed because routes start from it.
        gps(25.0335, 121.5640);
        sign("getBikeBackRackList");
        sign("getBikeListSignature");
        waitFor("a rack and a bike", () -> map().getMarkers().size() == 2);
        // Tapping the rack shows the picker with its name and draws a route line to it.
        assertTrue(map().clickMarkerAt(new LatLng(25.0341, 121.5640)));
        assertTrue(toldWith("showPicker").contains("City Hall rack"));
        waitFor("route to the rack", () -> map().getPolylines().size() == 1);
        // Tapping a bike then shows its id panel, and its route replaces the rack route.
        assertTrue(map().clickMarkerAt(new LatLng(25.0339, 121.5645)));
        assertTrue(toldWith("showIdPanel").contains("B1001"));
        waitForTold("showTipsBikeInformation");
        // The test fetches the same directions URL itself and expects the tip to carry that
        // route's distance and duration text.
        JSONObject leg = new JSONObject(new String(new URL(NetworkAdressEnv.GOOGLE_DIRECTIONS_URL
                + "?origin=25.0335,121.564&destination=25.0339,121.5645").openStream().readAllBytes()))
                .getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0);
        assertTrue(toldWith("showTipsBikeInformation").contains(new JSONObject().put("distance", leg.getJSONObject("distance")
                .getString("text")).put("duration", leg.getJSONObject("duration").getString("text")).toString()));
        List<LatLng> route = map().getPolylines().get(0).points;
        assertEquals(1, map().getPolylines().size());
        assertEquals("lat/lng: (25.0335,121.564)", route.get(0).toString());
        assertEquals("lat/lng: (25.0339,121.5645)", route.get(route.size() - 1).toString());
        int before = told().size();
        // A tap on empty map clears the route and hides both the picker and the tip.
        map().clickMap(new LatLng(25.0337, 121.5642));
        assertTrue(map().getPolylines().isEmpty());
        assertNotNull(toldSince(before, "hidePicker"));
        assertNotNull(toldSince(before, "hideTipsBikeInformation"));
    }

    @Test
    public void bikeRefreshThresholdAndDrops() throws Exception {
        launchWithLocation();
        pan(25.035, 121.566, 15);
        waitForTold("'getBikeListSignature')");
        // A move of 0.0005° on each axis stays below the refresh threshold: even after 2.3 s no
        // second request is made.
        pan(25.0355, 121.5665, 15);
        pause(2300);
        assertEquals(1, signatures("getBikeListSignature").size());
        // The camera moves only 0.0003° more, but this is 0.0008° from where bikes were last asked
        // for, so a new request goes out with the new latitude.
        pan(25.0358, 121.5668, 15);
        waitFor("a second refresh", () -> signatures("getBikeListSignature").size() == 2);
        assertTrue(signatures("getBikeListSignature").get(1).contains("\"lat\":25.0358,"));
        // Async tasks run inline, so addBike draws the bike, or drops it, at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String bike = "{data:[{latitude:25.0358,longitude:121.5668,outside:0,discount:0}]}";
        // A list that arrives while the camera is moving is dropped.
        mapService().onCameraMove();
        mapService().addBike(bike);
        idle(10);
        assertTrue(map().getMarkers().isEmpty());
        // Once the camera has settled, the same list draws one marker.
        pan(25.0358, 121.5668, 15);
        mapService().addBike(bike);
        idle(10);
        assertEquals(1, map().getMarkers().size());
        call("setOrderStatus", 0);
        assertTrue(map().getMarkers().isEmpty());
        // After refreshbikelist no new signature request appears, and a list delivered afterwards
        // still draws nothing.
        activity.refreshbikelist();
        mapService().addBike(bike);
        idle(10);
        assertEquals(2, signatures("getBikeListSignature").size());
        assertTrue(map().getMarkers().isEmpty());
    }

    @Test
    public void rackIconByTypeAndDiscount() {
        launchWithLocation();
        // A negative discount gets the reward icon; a tiny positive discount and a zero discount
        // with no type both get the normal icon.
        mapService().addBack("{bounds:'', data:[{latitude:1,longitude:1,discount:-0.3,type:0},"
                + "{latitude:1,longitude:2,discount:0.0000005,type:0},{latitude:1,longitude:4,discount:0}]}");
        waitFor("rack markers", () -> map().getMarkers().size() == 3);
        assertEquals(R.drawable.cycleparking_reward, icon(markerAt(1, 1)));
        assertEquals(R.drawable.cycleparking_good, icon(markerAt(1, 2)));
        assertEquals(R.drawable.cycleparking_good, icon(markerAt(1, 4)));
    }

    @Test
    public void geofencePiecesHolesAndColours() throws Exception {
        launchWithLocation();
        String square = "[{lat:1,lng:1},{lat:1,lng:2},{lat:2,lng:2},{lat:2,lng:1}]";
        // The first fence's points close at the repeated (0,0), and the points after it form a
        // separate piece that is drawn first with the fence's colour; an alpha of 0.5 gives 0.5 ×
        // 255 = 127.5, which becomes 127.
        mapService().drawNomalGeo(new JSONArray("[{bounds:[{lat:0,lng:0},{lat:0,lng:5},{lat:5,lng:5},{lat:0,lng:0},"
                + "{lat:7,lng:7},{lat:7,lng:8},{lat:8,lng:8}], color:'255,128,0,0.5', districtList:["
                + "{bounds:" + square + ",color:'0,0,255,1',status:0},{bounds:" + square + ",color:'9,9,9,1',status:1}]},"
                + "{bounds:" + square + "}]"), 2);
        List<PolygonOptions> drawn = map().getPolygons();
        assertEquals(4, drawn.size());
        assertEquals("[lat/lng: (7.0,7.0), lat/lng: (7.0,8.0), lat/lng: (8.0,8.0)]", drawn.get(0).points.toString());
        assertEquals(Color.argb(127, 255, 128, 0), drawn.get(0).fillColor);
        assertEquals(4, drawn.get(2).points.size());
        assertEquals(1, drawn.get(2).holes.size());
        assertEquals(0, drawn.get(3).holes.size());
        assertEquals(Color.TRANSPARENT, drawn.get(3).fillColor);
    }
}
