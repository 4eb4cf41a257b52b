// Stand-in for android-maps-utils' PolyUtil: decodes the encoded polyline format (as the
// Directions API returns it) into points.
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolyUtil {
    public static List<LatLng> decode(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int[] index = {0};
        long lat = 0;
        long lng = 0;
        while (index[0] < encoded.length()) {
            lat += nextValue(encoded, index);
            lng += nextValue(encoded, index);
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }

    // One signed value: 5-bit chunks, low chunk first, each offset by 63, 0x20 marking that more
    // follow; the lowest bit of the result is the sign (set = negative, value inverted).
    private static long nextValue(String encoded, int[] index) {
        long result = 0;
        int shift = 0;
        int chunk;
        do {
            chunk = encoded.charAt(index[0]++) - 63;
            result |= (long) (chunk & 0x1f) << shift;
            shift += 5;
        } while (chunk >= 0x20);
        return (result & 1) != 0 ? ~(result >> 1) : result >> 1;
    }
}
