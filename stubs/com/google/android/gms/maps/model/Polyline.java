// Stand-in for the Google Maps SDK's Polyline: a line on the map; remove() takes it off.
package com.google.android.gms.maps.model;

import java.util.List;

public class Polyline {
    private final List<PolylineOptions> onMap;
    private final PolylineOptions options;

    public Polyline(List<PolylineOptions> onMap, PolylineOptions options) {
        this.onMap = onMap;
        this.options = options;
    }

    public void remove() {
        onMap.remove(options);
    }
}
