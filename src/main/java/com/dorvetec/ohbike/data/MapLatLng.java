package com.dorvetec.ohbike.data;

/**
 * A map position in degrees, kept apart from any map SDK's own type.
 */
public class MapLatLng {
    /**
     * Degrees. No range is checked here.
     */
    public double latitude;
    public double longitude;

    public MapLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
