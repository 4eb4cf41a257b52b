/*
 * Runs a QR scanner inside a host FrameLayout. It owns a SurfaceView that it inserts into that
 * layout at a given child index. Once the surface exists and camera permission is granted, it
 * opens the camera through CameraManager, works out a square crop area in camera coordinates and
 * creates a CaptureActivityHandler. Decoded text comes back through handleDecode, which beeps and
 * passes it to the callback. The host must forward onResume, onPause and onDestroy: onPause takes
 * the surface out and closes the camera, and onResume puts it back only after one successful
 * start.
 */
package com.dorvetec.ohbike.GUI;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dorvetec.vbike.R;
import com.zbar.lib.camera.CameraManager;
import com.zbar.lib.decode.CaptureActivityHandler;

import java.io.IOException;

public final class ScanQRCodeView extends ViewGroup implements SurfaceHolder.Callback {

    private static final String TAG = "ScaQRCodeView";
    private CaptureActivityHandler handler;
    private boolean hasSurface;

    /**
     * Overrides View.getHandler to return the decode handler instead, which is null until the
     * camera has been initialised and again after destoryScanView.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }

    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    private static final float BEEP_VOLUME = 0.5f;
    private static final long VIBRATE_DURATION = 200L;
    private SurfaceView surfaceView;
    private Context mContext;
    private FrameLayout rootlayout;
    public IScanQRCodeResultCallback callback;
    private int insertIndex;
    /**
     * Set true only after a surfaceCreated with camera permission, and never reset, so it marks
     * that the scanner has started once.
     */
    private Boolean isInit = false;
    private Boolean isAddSurface = false;
    /**
     * The crop fields hold a rectangle in camera-resolution pixels, filled by initCamera and kept
     * through the setters.
     */
    private int x = 0;
    private int y = 0;
    private int cropWidth = 0;
    private int cropHeight = 0;
    private boolean isNeedCapture = false;

    public ScanQRCodeView(Context context, FrameLayout pRootlayout, int pInsertIndex) {
        super(context);
        this.mContext = context;
        this.rootlayout = pRootlayout;
        this.insertIndex = pInsertIndex;
        // CameraManager.init must run before any CameraManager.get() call made elsewhere in this
        // class.
        CameraManager.init(mContext);
        hasSurface = false;
        handler = null;
        // One SurfaceView is made here and reused across every add and remove.
        surfaceView = new SurfaceView(context);
        // 設置佈局參數;
        LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        surfaceView.setLayoutParams(params);

    }

    public int getViewX() {
        return x;
    }

    public void setViewX(int x) {
        this.x = x;
    }

    public int getViewY() {
        return y;
    }

    public void setViewY(int y) {
        this.y = y;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }

    public void setNeedCapture(boolean needCapture) {
        isNeedCapture = needCapture;
    }

    public boolean isNeedCapture () {
        return isNeedCapture;
    }

    private void httpStatusCallback(int key, String value) {
        switch (key) {

        }
    }

    public void initView() {
        if (!isAddSurface) {
            // Sized from the root layout's current size; if the root has not been laid out yet,
            // both values are 0.
            LayoutParams params = new FrameLayout.LayoutParams(rootlayout.getWidth(), rootlayout.getHeight());
            surfaceView.setLayoutParams(params);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            // The callback is added on each insertion and removed in destoryScanView, so
            // add/remove cycles never stack duplicate callbacks.
            surfaceHolder.addCallback(this);
            // The insert index fixes the surface's drawing order among the root's children, so
            // views at higher indices are drawn above the preview.
            rootlayout.addView(surfaceView, insertIndex);
            surfaceView.setVisibility(View.VISIBLE);
            isAddSurface = true;
        }
    }

    public void removeView() {
        if (isAddSurface) {
            rootlayout.removeView(surfaceView);
            // The decode handler is stopped before the camera driver closes.
            destoryScanView();
            isAddSurface = false;

        }
    }

    public void onResume() {
        // Before the first successful start the host must call initView itself; onResume only
        // restores a surface that was working before.
        if (isInit) {
            if (! isAddSurface) {
                initView();
            }
        }
        playBeep = true;

        AudioManager audioService = (AudioManager) ((Activity) mContext).getSystemService(Context.AUDIO_SERVICE);
        // Silent and vibrate ringer modes both turn the beep off.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();


    }
    public void onPause() {
        removeView();
    }

    /**
     * Only the beep player is released here; the camera is closed by onPause through removeView.
     */
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Without permission, permission is requested with request code 1005 and the camera stays
        // closed; isInit stays false, so onResume will not re-add the surface by itself.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) mContext, new String[] {Manifest.permission.CAMERA}, 1005);
        }
        else {
            isInit = true;
            initScanView();
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }



    /**
     * Plays the beep before the callback, so feedback comes even when no callback is set.
     */
    public void handleDecode(String result) {

        playBeepSoundAndVibrate();
        if (callback != null)
            callback.OnScanResultCallbak(result);

    }

    private void initScanView() {
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        initCamera(surfaceHolder);

    }

    private void destoryScanView() {
        if (handler != null) {
            // quitSynchronously runs while the camera driver is still open, which is closed just
            // after.
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.removeCallback(this);
    }

    /**
     * 初始化Camera
     *
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // If the camera is already open, this returns early and keeps the crop values and the
        // handler from the earlier open.
        if (CameraManager.get().isOpen()) {
            return;
        }
        try {
            CameraManager.get().openDriver(surfaceHolder);
            //获取相机的高宽 计算一个用于截取的正方形的长度 根据公式计算相机的高宽的比例
            Point point = CameraManager.get().getCameraResolution();
            int width = point.y;
            int height = point.x;

            WindowManager manager = ((Activity) mContext).getWindowManager();
            Display display = manager.getDefaultDisplay();
            double screenWidth = display.getWidth();
            double screenHeight = display.getHeight();
            // The scan square's side is half the screen width, in screen pixels.
            int surfacePadWidth = (int)(display.getWidth() * 0.5);
            int surfaceHeight = surfacePadWidth;
            //截取的矩形与手机屏幕对应矩形的比例乘以相机的高宽
            int x = (int) (((screenWidth - surfacePadWidth) / 2) * width / screenWidth);
            int y = (int) (((screenHeight - surfaceHeight) / 2) * height / screenHeight);
            int cropWidth = (int)(surfacePadWidth * width / screenWidth);
            int cropHeight = (int)(surfaceHeight * height / screenHeight);
            setViewX(x);
            setViewY(y);
            setCropWidth(cropWidth);
            setCropHeight(cropHeight);
            if (handler == null) {
                handler = new CaptureActivityHandler(this);
            }
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
        }
    }
    /**
     * Lays out nothing, because the preview surface is a child of the root layout and not of this
     * view.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    public void changeTorchStatus(String torchStat) {
        if (CameraManager.get() != null)
            CameraManager.get().changeFlashStatus(torchStat);
    }
    private void initBeepSound() {
        // The player is created at most once and only while the beep is allowed; later onResume
        // calls reuse it.
        if (playBeep && mediaPlayer == null) {
            ((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // Dropping the player on failure makes playBeepSoundAndVibrate skip the sound.
                mediaPlayer = null;
            }
        }
    }

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds after each play so the next start plays the beep from the beginning.
            mediaPlayer.seekTo(0);
        }
    };

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) ((Activity) mContext).getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

}
