// Stand-in for the Google Maps SDK's Projection: the visible region worked out from the camera
// and the map view's size in Web Mercator, where the world is 256 * 2^zoom pixels wide.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Works only from the camera target, zoom and view size, with no tilt or bearing, so the visible
 * region is an upright box; a view wider than the world spans all longitudes.
 */
public class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public VisibleRegion getVisibleRegion() {
        double zoom = camera.zoom;
        double cx = x(camera.target.longitude, zoom);
        double cy = y(camera.target.latitude, zoom);
        double west = lng(cx - width / 2.0, zoom);
        double east = lng(cx + width / 2.0, zoom);
        if (width >= worldSize(zoom)) {
            west = -180;
            east = 180;
        }
        return new VisibleRegion(new LatLng(lat(cy + height / 2.0, zoom), west),
                new LatLng(lat(cy - height / 2.0, zoom), east));
    }

    static double worldSize(double zoom) {
        return 256 * Math.pow(2, zoom);
    }

    static double x(double lng, double zoom) {
        return (lng + 180) / 360 * worldSize(zoom);
    }

    static double y(double lat, double zoom) {
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
    }

    static double lng(double x, double zoom) {
        double lng = x / worldSize(zoom) * 360 - 180;
        return ((lng + 180) % 360 + 360) % 360 - 180;
    }

    static double lat(double y, double zoom) {
        double size = worldSize(zoom);
        double clamped = Math.max(0, Math.min(size, y));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clamped / size))));
    }
}
