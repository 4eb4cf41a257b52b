// Stand-in for the Google Maps SDK's VisibleRegion: the corners of the map view (no tilt or
// bearing, so nearLeft is the south-west and farRight the north-east corner).
package com.google.android.gms.maps.model;

public class VisibleRegion {
    public final LatLng nearLeft;
    public final LatLng farRight;
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLng nearLeft, LatLng farRight) {
        this.nearLeft = nearLeft;
        this.farRight = farRight;
        this.latLngBounds = new LatLngBounds(nearLeft, farRight);
    }
}
