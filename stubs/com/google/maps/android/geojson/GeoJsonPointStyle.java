// Stand-in for android-maps-utils' GeoJsonPointStyle: the icon, title and snippet of a point
// feature's marker.
package com.google.maps.android.geojson;

import com.google.android.gms.maps.model.BitmapDescriptor;

public class GeoJsonPointStyle {
    BitmapDescriptor icon;
    String title;
    String snippet;

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }
}
