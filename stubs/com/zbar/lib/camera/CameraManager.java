// Stand-in for the ZBar scanner library's CameraManager (scanner library not available here): drives android.hardware.Camera,
// showing the preview on the given surface in portrait, switching the torch and handing single preview frames to a handler.
package com.zbar.lib.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

public final class CameraManager {
    private static CameraManager cameraManager;
    private final Context context;
    private Camera camera;
    private Point cameraResolution;
    private Handler previewHandler;
    private int previewMessage;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (cameraManager == null || cameraManager.context != context.getApplicationContext()) {
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        Camera opened = Camera.open();
        if (opened == null) {
            throw new IOException("no back-facing camera");
        }
        try {
            opened.setPreviewDisplay(holder);
        } catch (IOException e) {
            opened.release();
            throw e;
        }
        Camera.Parameters parameters = opened.getParameters();
        Camera.Size size = choosePreviewSize(parameters);
        parameters.setPreviewSize(size.width, size.height);
        parameters.setPreviewFormat(ImageFormat.NV21);
        opened.setParameters(parameters);
        opened.setDisplayOrientation(90);
        cameraResolution = new Point(size.width, size.height);
        camera = opened;
    }

    /** The supported size whose shape is nearest the screen's (turned to landscape), the larger one on a tie. */
    private Camera.Size choosePreviewSize(Camera.Parameters parameters) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        double screenRatio = (double) Math.max(metrics.widthPixels, metrics.heightPixels)
                / Math.max(1, Math.min(metrics.widthPixels, metrics.heightPixels));
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size best = parameters.getPreviewSize();
        double bestDiff = Double.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                double diff = Math.abs((double) size.width / size.height - screenRatio);
                if (diff < bestDiff - 1e-6 || (Math.abs(diff - bestDiff) <= 1e-6 && size.width * size.height > best.width * best.height)) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            previewHandler = null;
        }
    }

    /** The open camera, or null (a run hands preview frames in through it). */
    public synchronized Camera getCamera() {
        return camera;
    }

    /** The preview size in camera (landscape) pixels: x is the long side. */
    public Point getCameraResolution() {
        return cameraResolution;
    }

    /** "torch" or "off". */
    public synchronized void changeFlashStatus(String flashMode) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
        }
    }

    public synchronized void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public synchronized void stopPreview() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
        previewHandler = null;
    }

    /** The next preview frame goes to handler as message (arg1 width, arg2 height, obj the NV21 bytes). */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        if (camera != null) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(this::onPreviewFrame);
        }
    }

    private synchronized void onPreviewFrame(byte[] data, Camera camera) {
        Handler handler = previewHandler;
        if (handler != null) {
            previewHandler = null;
            handler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data).sendToTarget();
        }
    }
}
