// Stand-in for the Google Maps SDK's GoogleMap (renderer not available here): keeps the camera,
// what is on the map (markers, polylines, polygons), the listeners and flags. The user's taps
// come in through clickMap and clickMarkerAt.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps map state in plain fields with nothing drawn; camera updates take effect at once and
 * notify listeners from a posted main-thread task.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final View view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private final List<PolygonOptions> polygons = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private float minZoom = 2;
    private float maxZoom = 21;
    private boolean cameraNoticePending;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean buildingsEnabled = true;
    private boolean myLocationEnabled;
    private OnCameraChangeListener cameraChangeListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stored here; Play services throws SecurityException when location permission is
        // missing.
        myLocationEnabled = enabled;
    }

    public void setMinZoomPreference(float zoom) {
        minZoom = zoom;
        camera = new CameraPosition(camera.target, clampZoom(camera.zoom));
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
        camera = new CameraPosition(camera.target, clampZoom(camera.zoom));
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height());
    }

    /**
     * Jumps straight to the target, with no animation over time as the real map does.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Applies the update now; the camera listeners hear of it on the main thread (one notice per frame). */
    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : camera.target;
        double zoom = Float.isNaN(update.zoom) ? camera.zoom : update.zoom;
        if (update.bounds != null) {
            LatLngBounds bounds = update.bounds;
            double east = bounds.northeast.longitude;
            if (east < bounds.southwest.longitude) {
                east += 360;
            }
            double west = Projection.x(bounds.southwest.longitude, 0);
            double eastX = Projection.x(east, 0);
            double north = Projection.y(bounds.northeast.latitude, 0);
            double south = Projection.y(bounds.southwest.latitude, 0);
            target = new LatLng(Projection.lat((north + south) / 2, 0), Projection.lng((west + eastX) / 2, 0));
            // Before layout the view size falls back to 1080 by 1920, where the real map throws
            // IllegalStateException for a bounds update on a map that has no size yet.
            double fitWidth = Math.max(1, width() - 2 * update.padding);
            double fitHeight = Math.max(1, height() - 2 * update.padding);
            zoom = Math.min(log2(fitWidth / (eastX - west)), log2(fitHeight / (south - north)));
        }
        camera = new CameraPosition(target, clampZoom(zoom));
        if (cameraNoticePending) {
            return;
        }
        cameraNoticePending = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cameraNoticePending = false;
                if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
                if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
                if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
            }
        });
    }

    public Polyline addPolyline(PolylineOptions options) {
        polylines.add(options);
        return new Polyline(polylines, options);
    }

    public void addPolygon(PolygonOptions options) {
        polygons.add(options);
    }

    /** The markers on the map, topmost last; GeoJsonLayer adds and removes its markers here. */
    public List<Marker> getMarkers() {
        return markers;
    }

    public List<PolylineOptions> getPolylines() {
        return polylines;
    }

    public List<PolygonOptions> getPolygons() {
        return polygons;
    }

    /** The user taps the map (not a marker) at latLng. */
    public void clickMap(LatLng latLng) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(latLng);
        }
    }

    /**
     * The user taps at latLng: the topmost marker whose icon (anchored at its bottom centre) covers
     * that point gets the click. Returns whether a marker was hit.
     */
    public boolean clickMarkerAt(LatLng latLng) {
        double zoom = camera.zoom;
        double tapX = Projection.x(latLng.longitude, zoom);
        double tapY = Projection.y(latLng.latitude, zoom);
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            double dx = tapX - Projection.x(marker.getPosition().longitude, zoom);
            double dy = Projection.y(marker.getPosition().latitude, zoom) - tapY;
            // A marker with no icon has zero size and can never be hit, unlike the real map, which
            // draws a default pin for it.
            int iconWidth = marker.icon == null || marker.icon.bitmap == null ? 0 : marker.icon.bitmap.getWidth();
            int iconHeight = marker.icon == null || marker.icon.bitmap == null ? 0 : marker.icon.bitmap.getHeight();
            if (Math.abs(dx) <= iconWidth / 2.0 && dy >= 0 && dy <= iconHeight) {
                if (markerClickListener != null) {
                    // The listener's return value is ignored, so the real default of centring on
                    // the marker and opening its info window never happens.
                    markerClickListener.onMarkerClick(marker);
                }
                return true;
            }
        }
        return false;
    }

    private float clampZoom(double zoom) {
        return (float) Math.max(minZoom, Math.min(maxZoom, zoom));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private int width() {
        return view != null && view.getWidth() > 0 ? view.getWidth() : 1080;
    }

    private int height() {
        return view != null && view.getHeight() > 0 ? view.getHeight() : 1920;
    }
}
