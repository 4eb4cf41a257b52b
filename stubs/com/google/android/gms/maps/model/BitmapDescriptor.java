// Stand-in for the Google Maps SDK's BitmapDescriptor: holds the Bitmap a marker is drawn with.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    public final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
