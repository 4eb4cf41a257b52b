// Stand-in for the Google Maps SDK's PolylineOptions: a plain line description (points, colour,
// width, pattern) that the GoogleMap stand-in keeps as what is drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    public final List<LatLng> points = new ArrayList<>();
    public int color = 0xff000000;
    public float width = 10;
    public List<PatternItem> pattern;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> morePoints) {
        for (LatLng point : morePoints) {
            points.add(point);
        }
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions pattern(List<PatternItem> pattern) {
        this.pattern = pattern;
        return this;
    }
}
