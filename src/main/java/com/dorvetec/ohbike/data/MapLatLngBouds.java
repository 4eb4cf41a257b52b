/*
 * Holds a map rectangle both as four edge values and as two corner points built from them.
 */
package com.dorvetec.ohbike.data;

public class MapLatLngBouds {
    public double lonEast;
    public double lonWest;
    public double latNorth;
    public double latSouth;
    public MapLatLng southwest;
    public MapLatLng northeast;
    /**
     * The parameters run east, west, south, north. For example, (114.3, 114.1, 22.2, 22.4) builds
     * southwest from 22.2 and 114.1, and northeast from 22.4 and 114.3.
     */
    public MapLatLngBouds(double lonEast, double lonWest, double latSouth, double latNorth) {
        this.lonEast = lonEast;
        this.lonWest = lonWest;
        this.latNorth = latNorth;
        this.latSouth = latSouth;
        this.southwest = new MapLatLng(latSouth, lonWest);
        this.northeast = new MapLatLng(latNorth, lonEast);
    }

}
