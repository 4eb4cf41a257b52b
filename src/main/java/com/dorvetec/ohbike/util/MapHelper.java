/*
 * Turns JSON lists of {lat,lng} points into Google Maps overlays and does grid and distance maths
 * on coordinates. drawGeofence builds the main fence polygon and its holes, and adds each active
 * no-parking zone to the map as its own polygon. createInnerBounds splits a point list into rings
 * through createGeofences. Colours arrive as "r,g,b,a" strings and go through formatColor. The
 * static mGoogleMap, set only by drawGeofence, is what lets createGeofences add extra rings to the
 * map. blockMap covers the visible region with cells of 1/20 degree, and getDistance gives
 * great-circle metres.
 */
package com.dorvetec.ohbike.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.dorvetec.vbike.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapHelper {

    /**
     * Dash and gap lengths for the dashed polyline pattern, in pixels.
     */
    private static final int PATTERN_DASH_LENGTH_PX = 50;
    private static final int PATTERN_GAP_LENGTH_PX = 20;

    public static final double BLOCK_MAP_MAGNIFICATION = 20.0;
    /**
     * Reciprocal of 20, so grid indices are turned back into degrees by multiplying by 0.05.
     */
    public static final double DIV_BLOCK_MAP_MAGNIFICATION = 1/BLOCK_MAP_MAGNIFICATION;

    private static final Dash DASH = new Dash(PATTERN_DASH_LENGTH_PX);
    private static final Gap GAP = new Gap(PATTERN_GAP_LENGTH_PX);
    private static final List<PatternItem> PATTERN_DASHED = Arrays.asList(DASH, GAP);

    /**
     * Until drawGeofence has run, createGeofences cannot add the extra polygons it finds.
     */
    private static GoogleMap mGoogleMap;

    //初始化电子围栏和禁停区
    public static PolygonOptions drawGeofence(Context mContext, JSONArray bounds, JSONArray hole, String color, GoogleMap googleMap) {

        // The returned options are not added to the map here, but hole polygons are added at once.
        // The fence stays transparent unless a hole list is given, in which case it takes the
        // fence colour.
        mGoogleMap = googleMap;
        //创建多边形
        PolygonOptions rectOption = new PolygonOptions().fillColor(
                ContextCompat.getColor(mContext, R.color.transparent)).strokeWidth(0);

        //填充内多边形坐标数据
        createInnerBounds(bounds, rectOption, color);
        //挖空禁停区并单独绘制
        if (hole != null) {
            rectOption.fillColor(formatColor(color));
            int len = hole.length();
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject jsonHole = hole.getJSONObject(i);
                    JSONArray innerHole = jsonHole.getJSONArray("bounds");
                    String holeColor = jsonHole.getString("color");
                    int holeStatus = jsonHole.getInt("status");
                    // Only holes with status 0 are cut out and drawn; a malformed hole entry is
                    // logged and skipped.
                    if (holeStatus == 0) {
                        List<LatLng> outerHole = createOuterBounds(innerHole);
                        if (outerHole.size() > 0) {
                            rectOption.addHole(outerHole);
                        }
                        PolygonOptions rectOption2 = new PolygonOptions().fillColor(formatColor(holeColor)).strokeWidth(0);
                        createInnerBounds(innerHole, rectOption2, holeColor);
                        googleMap.addPolygon(rectOption2);
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
        }
        return rectOption;
    }

    //格式化颜色值
    public static int formatColor(String color) {

        // Needs four comma-separated parts or indexing throws; channels are parsed as doubles and
        // truncated, so "12.7" gives 12.
        String[] colorArr = color.split(",");
        int red = (int) Double.parseDouble(colorArr[0]);
        int green = (int) Double.parseDouble(colorArr[1]);
        int blue = (int) Double.parseDouble(colorArr[2]);
        double alpha = Double.parseDouble(colorArr[3]);
        // alpha * 10 * 25.5 equals alpha * 255, so "255,0,0,0.5" gives alpha 127 after truncation.
        double alphaFormat = alpha * 10 * 25.5;
        return Color.argb((int) alphaFormat, red, green, blue);
    }

    //虚线
    public static PolylineOptions drawDashLine(Context context, JSONArray bounds) {
        PolylineOptions options = new PolylineOptions();
        // The line is 2 wide, red and dashed, and runs through the points in list order.
        options.width(2).color(Color.RED).addAll(createOuterBounds(bounds)).pattern(PATTERN_DASHED);
        return options;
    }

    //创建多边形外围坐标
    public static List<LatLng> createOuterBounds(JSONArray bounds) {
        // Points that fail to parse are logged and left out, so the list can be shorter than the
        // input.
        List<LatLng> list = new ArrayList<>();
        int len = bounds.length();
        for (int i = 0; i < len; i++) {
            try {
                JSONObject jsonObject = bounds.getJSONObject(i);
                double lat = jsonObject.getDouble("lat");
                double lng = jsonObject.getDouble("lng");
                LatLng latLng = new LatLng(lat, lng);
                list.add(latLng);
            } catch (Exception error) {
                error.printStackTrace();
            }

        }
        return list;
    }

    //创建多边形内部坐标
    public static void createInnerBounds(JSONArray bounds, PolygonOptions rectOption, String color) {
        List<LatLng> list = new ArrayList<>();
        int len = bounds.length();
        for (int i = 0; i < len; i++) {
            try {
                JSONObject jsonObject = bounds.getJSONObject(i);
                double lat = jsonObject.getDouble("lat");
                double lng = jsonObject.getDouble("lng");
                LatLng latLng = new LatLng(lat, lng);
                list.add(latLng);
            } catch (Exception error) {
                error.printStackTrace();
            }

        }
        createGeofences(rectOption, (ArrayList<LatLng>) list, color);
    }

    //坐标回到起点后，剩余坐标作为新的多边形绘制
    private static void createGeofences(PolygonOptions rectOption, ArrayList<LatLng> arr, String color) {
        int size = arr.size();
        boolean hasOne = false;
        ArrayList<LatLng> firstRing = new ArrayList<>();
        ArrayList<LatLng> remainingPoints = new ArrayList<>();
        for (int k = 0; k < size; k++) {
            if (hasOne) {
                remainingPoints.add(arr.get(k));
            } else {
                firstRing.add(arr.get(k));
            }
            if (k > 0) {
                LatLng firstLatLng = arr.get(0);
                // Latitude and longitude are compared for exact double equality.
                if (arr.get(k).latitude == firstLatLng.latitude
                        && arr.get(k).longitude == firstLatLng.longitude) {
                    rectOption.addAll(firstRing);
                    hasOne = true;
                }
            }
            if (k == size - 1) {
                if (!hasOne)
                    rectOption.addAll(firstRing);
            }
        }
        if (hasOne) {
            if(mGoogleMap != null){
                if (remainingPoints.size() > 2) {
                    PolygonOptions rectOption2 = new PolygonOptions().fillColor(MapHelper.formatColor(color)).strokeWidth(0);
                    createGeofences(rectOption2, remainingPoints, color);
                    mGoogleMap.addPolygon(rectOption2);
                }
            }

        }
    }

    //获取格子上下坐标
    public static double[] formatCeil(LatLng rectLatlng) {
        // Scales degrees by 20 so each grid cell is 0.05 degrees; latitude 22.53 becomes 450.6,
        // which gives 451 here and 450 in formatFloor.
        double scaledLat = rectLatlng.latitude * BLOCK_MAP_MAGNIFICATION;
        double scaledLng = rectLatlng.longitude * BLOCK_MAP_MAGNIFICATION;
        return new double[]{Math.ceil(scaledLat), Math.ceil(scaledLng)};
    }

    //获取格子上下坐标
    public static double[] formatFloor(LatLng rectLatlng) {
        double scaledLat = rectLatlng.latitude * BLOCK_MAP_MAGNIFICATION;
        double scaledLng = rectLatlng.longitude * BLOCK_MAP_MAGNIFICATION;
        return new double[]{Math.floor(scaledLat), Math.floor(scaledLng)};
    }

    //划分格子
    public static double[] blockMap(GoogleMap googleMap) {
        Projection projection = googleMap.getProjection();
        VisibleRegion visibleRegion = projection.getVisibleRegion();
        // Cell counts run from the floored near-left corner to the ceiled far-right corner. For
        // example, (22.51,113.92) to (22.56,113.99) gives indices 450..452 and 2278..2280, so 2x2
        // cells.
        double[] farRightBlock = formatCeil(visibleRegion.farRight);
        double[] nearLeftBlock = formatFloor(visibleRegion.nearLeft);
        int blockCountLat = (int) (farRightBlock[0] - nearLeftBlock[0]);
        int blockCountLng = (int) (farRightBlock[1] - nearLeftBlock[1]);
        // The result is a flat array of lat,lng pairs, one for each cell's south-west corner,
        // ordered by latitude row and then longitude; the first pair in the example above is 22.5,
        // 113.9.
        double[] blockPoint = new double[blockCountLat * blockCountLng * 2];
        for (int k = 0; k < blockCountLat; k++) {
            for (int z = 0; z < blockCountLng; z++) {
                blockPoint[(k * blockCountLng + z) * 2] = (nearLeftBlock[0] + k) * DIV_BLOCK_MAP_MAGNIFICATION;
                blockPoint[(k * blockCountLng + z) * 2 + 1] = (nearLeftBlock[1] + z) * DIV_BLOCK_MAP_MAGNIFICATION;
            }
        }
        return blockPoint;
    }

    public static double getDistance(LatLng pointA, LatLng pointB) {
        // Uses the spherical law of cosines with a 6371 km radius. Two equator points 1 degree
        // apart give about 0.01745 rad times 6371, which is roughly 111.19 km, or 111195 m.
        final double earthRadiusKm = 6371.0;//km
        double lat1 = Math.PI / 180 * pointA.latitude;
        double lat2 = Math.PI / 180 * pointB.latitude;
        double lng1 = Math.PI / 180 * pointA.longitude;
        double lng2 = Math.PI / 180 * pointB.longitude;
        // Rounding can take the cosine just above 1 for (almost) equal points; it is capped there.
        double distance = Math.acos(Math.min(1.0, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lng2 - lng1))) * earthRadiusKm;
        return distance * 1000;
    }

}
