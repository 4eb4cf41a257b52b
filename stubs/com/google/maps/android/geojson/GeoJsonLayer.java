// Stand-in for android-maps-utils' GeoJsonLayer: parses a GeoJSON FeatureCollection and puts one
// marker per point feature on the GoogleMap stand-in (its marker list, where marker taps find it).
package com.google.maps.android.geojson;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GeoJsonLayer {
    private final GoogleMap map;
    private final List<GeoJsonFeature> features = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();

    public GeoJsonLayer(GoogleMap map, JSONObject geoJson) {
        this.map = map;
        JSONArray list = geoJson.optJSONArray("features");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject feature = list.optJSONObject(i);
            if (feature != null) {
                features.add(new GeoJsonFeature(feature));
            }
        }
    }

    public Iterable<GeoJsonFeature> getFeatures() {
        return features;
    }

    public void addLayerToMap() {
        removeLayerFromMap();
        for (GeoJsonFeature feature : features) {
            // Features without a Point get no marker in this stub, whereas the library also draws
            // lines and polygons.
            if (feature.point != null) {
                GeoJsonPointStyle style = feature.pointStyle;
                markers.add(new Marker(feature.point, style.title, style.snippet, style.icon));
            }
        }
        map.getMarkers().addAll(markers);
    }

    public void removeLayerFromMap() {
        map.getMarkers().removeAll(markers);
        markers.clear();
    }
}
