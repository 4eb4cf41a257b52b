// Stand-in for the Google Maps SDK's Marker: a plain value for a marker on the map (position,
// title, snippet, icon).
package com.google.android.gms.maps.model;

public class Marker {
    private final LatLng position;
    public final String title;
    public final String snippet;
    public final BitmapDescriptor icon;

    public Marker(LatLng position, String title, String snippet, BitmapDescriptor icon) {
        this.position = position;
        this.title = title;
        this.snippet = snippet;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }
}
