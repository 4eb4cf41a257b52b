// Stand-in for android-maps-utils' GeoJsonFeature: one GeoJSON Feature with its properties kept
// as strings and, for a Point geometry ([lng, lat]), its position.
package com.google.maps.android.geojson;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GeoJsonFeature {
    private final Map<String, String> properties = new HashMap<>();
    final LatLng point;
    GeoJsonPointStyle pointStyle = new GeoJsonPointStyle();

    GeoJsonFeature(JSONObject feature) {
        JSONObject props = feature.optJSONObject("properties");
        if (props != null) {
            for (Iterator<String> keys = props.keys(); keys.hasNext(); ) {
                String key = keys.next();
                properties.put(key, props.opt(key).toString());
            }
        }
        JSONObject geometry = feature.optJSONObject("geometry");
        JSONArray coordinates = geometry == null ? null : geometry.optJSONArray("coordinates");
        // Only Point geometries get a position here; the library also parses lines, polygons and
        // other geometries.
        if (coordinates != null && "Point".equals(geometry.optString("type")) && coordinates.length() >= 2) {
            point = new LatLng(coordinates.optDouble(1), coordinates.optDouble(0));
        } else {
            point = null;
        }
    }

    public String getProperty(String property) {
        return properties.get(property);
    }

    public void setPointStyle(GeoJsonPointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }
}
