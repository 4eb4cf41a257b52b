/*
 * Checks the QR scanner with a simulated camera and light sensor. Each scan starts when the page
 * asks for it. preview() then fires the surface callbacks so the scanner opens the camera, and
 * show() feeds that camera a rendered QR code as one preview frame. The first test follows where a
 * decoded code goes: on the main page it becomes an open action, and on the report page it fills
 * the page's bike-id slot, with a beep after a pause and resume. The second test drives the torch
 * from dark readings and from the page's buttons, and checks that closing removes the surface and
 * releases the camera.
 */
package com.dorvetec.ohbike;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.dorvetec.vbike.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zbar.lib.camera.CameraManager;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;

import static android.Manifest.permission.CAMERA;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PLAYBACK_COMPLETED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;
import static org.robolectric.Shadows.shadowOf;

public class ScanTest extends AppTest {

    @Test
    public void scannedCodeGoesToThePage() throws Exception {
        launch();
        activity.redicttomainpage();
        call("scanQrCodeReady");
        // The permission result below is answered with the same request code 1005 so that the
        // activity matches it to this request.
        assertEquals(1005, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The shadow application reports the camera as granted, which agrees with the result
        // delivered on the next line.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        activity.onRequestPermissionsResult(1005, new String[]{CAMERA}, new int[]{PERMISSION_GRANTED});
        assertNotNull(toldWith("cameraAdded"));
        Camera camera = preview();
        assertTrue(shadowOf(camera).isPreviewing());
        show(camera, "B1001");
        waitForTold("showOpenAction('B1001')");
        // A successful decode releases the camera.
        assertTrue(shadowOf(camera).isReleased());
        // away from the main page the code is the id of the bike being reported
        call("joinReportPage");
        // 'reportBike' is the slot the page names, and it is echoed back in setBikeId.
        call("getBikeId", "reportBike");
        call("scanQrCodeReady");
        // the app is left and brought back during the scan: the decode then beeps
        controller.pause().resume();
        show(preview(), "B1002");
        waitForTold("'setBikeId','B1002','reportBike'");
        // Reads the private mediaPlayer field of scanQRCodeView by reflection; either state
        // passes, because playback may already be complete when the check runs.
        MediaPlayer beep = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "scanQRCodeView"), "mediaPlayer");
        assertTrue(EnumSet.of(STARTED, PLAYBACK_COMPLETED).contains(shadowOf(beep).getState()));
    }

    @Test
    public void torchFollowsThePageAndTheDark() throws Exception {
        launch();
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensors).addSensor(light);
        // The scanQrCode page is announced before the scan so that light-sensor handling is active
        // when the camera opens.
        call("pushFlurryPoint", "joinPage", b64("{\"page\":\"scanQrCode\"}"));
        call("scanQrCodeReady");
        Camera camera = preview();
        // A light value of 5 is treated as dark; the same builder produces both the first event
        // and the repeat sent after the torch is switched off.
        SensorEventBuilder dark = SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[]{5});
        shadowOf(sensors).sendSensorEventToListeners(dark.build());
        assertEquals("torch", camera.getParameters().getFlashMode());
        assertNotNull(toldWith("'setFlashLightButtonType','1'"));
        call("closeFlashLight");
        assertEquals("off", camera.getParameters().getFlashMode());
        assertNotNull(toldWith("'setFlashLightButtonType','0'"));
        // the user switched it off: the dark no longer turns it on
        shadowOf(sensors).sendSensorEventToListeners(dark.build());
        assertEquals("off", camera.getParameters().getFlashMode());
        call("openFlashLight");
        assertEquals("torch", camera.getParameters().getFlashMode());
        call("scanQrCodeClose");
        assertNotNull(toldWith("cameraRemoved"));
        // surface() returns null once the SurfaceView has been removed from root_layout.
        assertNull(surface());
        assertTrue(shadowOf(camera).isReleased());
    }

    /**
     * Returns the first SurfaceView among root_layout's direct children, or null when there is
     * none; nested views are not searched.
     */
    private SurfaceView surface() {
        ViewGroup root = activity.findViewById(R.id.root_layout);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof SurfaceView) {
                return (SurfaceView) root.getChildAt(i);
            }
        }
        return null;
    }

    /** The preview surface comes up; the camera the scanner opened on it. */
    private Camera preview() {
        SurfaceView view = surface();
        // Iterates over a copy, because surfaceCreated may add or remove callbacks and changing
        // the live list would throw ConcurrentModificationException.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(view.getHolder());
        }
        // The camera is read from the CameraManager singleton after the scanner has opened it in
        // surfaceCreated.
        return CameraManager.get().getCamera();
    }

    /** A QR code upright and centred on the portrait screen, as the landscape NV21 frame the camera gives. */
    private void show(Camera camera, String text) throws Exception {
        Point size = CameraManager.get().getCameraResolution();
        // s is the side of the QR image in pixels, so the camera frame must be at least 180 pixels
        // in both directions.
        int w = size.x, h = size.y, s = 180;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, s, s);
        // An NV21 frame is a w*h luma plane followed by a half-size interleaved chroma plane;
        // filling everything with 255 makes the image white, and only luma bytes are darkened
        // below.
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        for (int y = 0; y < s; y++) {
            for (int x = 0; x < s; x++) {
                if (qr.get(x, y)) {
                    // Turns module (x, y) of the upright code a quarter turn into the landscape
                    // frame, centred: column y+(w-s)/2, row h-1-x-(h-s)/2. For a 640x480 frame,
                    // (0, 0) lands at column 230, row 329, and x=179 at row 150.
                    nv21[y + (w - s) / 2 + (h - 1 - x - (h - s) / 2) * w] = 0;
                }
            }
        }
        // The whole frame is delivered as a single preview callback, as the camera would deliver
        // it.
        shadowOf(camera).invokePreviewCallback(nv21);
    }
}
