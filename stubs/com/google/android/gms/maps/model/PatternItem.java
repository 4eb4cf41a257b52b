// Stand-in for the Google Maps SDK's PatternItem: one piece of a stroke pattern, in pixels.
package com.google.android.gms.maps.model;

public abstract class PatternItem {
    public final float length;

    PatternItem(float length) {
        this.length = length;
    }
}
