// Stand-in for the Google Maps SDK's PolygonOptions: a plain area description (outline points,
// holes, fill colour, stroke width) that the GoogleMap stand-in keeps as what is drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolygonOptions {
    public final List<LatLng> points = new ArrayList<>();
    public final List<List<LatLng>> holes = new ArrayList<>();
    public int fillColor = 0xff000000;
    public float strokeWidth = 10;

    public PolygonOptions addAll(Iterable<LatLng> morePoints) {
        for (LatLng point : morePoints) {
            points.add(point);
        }
        return this;
    }

    public PolygonOptions addHole(Iterable<LatLng> hole) {
        List<LatLng> copy = new ArrayList<>();
        for (LatLng point : hole) {
            copy.add(point);
        }
        holes.add(copy);
        return this;
    }

    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }
}
