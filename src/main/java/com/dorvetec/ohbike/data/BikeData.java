/*
 * A plain holder with public fields; a new instance starts with outside 0, isBike true and
 * parkingType NORMAL_PARKING, which is 0.
 */
package com.dorvetec.ohbike.data;

public class BikeData {
    public double discount;
    public MapLatLng location;
    public int outside = 0;
    public boolean isBike = true;
    /**
     * These statics are not final, so parkingType copies whatever value NORMAL_PARKING holds when
     * the object is built.
     */
    public static int NORMAL_PARKING = 0;
    public static int NO_PARKING = 1;
    public int parkingType = NORMAL_PARKING;
}
