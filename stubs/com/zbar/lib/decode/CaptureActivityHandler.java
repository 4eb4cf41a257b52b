// Stand-in for the ZBar scanner library's CaptureActivityHandler (scanner library not available here): starts the preview,
// and a decode thread reads each requested frame with ZXing core: NV21 turned to portrait, cut to the view's crop box,
// QR code read; a hit goes to handleDecode on the main thread, a miss asks for the next frame.
package com.zbar.lib.decode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dorvetec.ohbike.GUI.ScanQRCodeView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zbar.lib.camera.CameraManager;

import java.util.Map;

public final class CaptureActivityHandler extends Handler {
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;
    private static final Map<DecodeHintType, Object> HINTS = Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE);

    private final ScanQRCodeView view;
    private final HandlerThread decodeThread = new HandlerThread("DecodeThread");
    private final Handler decodeHandler;
    private boolean running = true;

    public CaptureActivityHandler(ScanQRCodeView view) {
        super(Looper.getMainLooper());
        this.view = view;
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper(), msg -> {
            decode((byte[]) msg.obj, msg.arg1, msg.arg2);
            return true;
        });
        CameraManager.get().startPreview();
        requestFrame();
    }

    private void requestFrame() {
        CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == DECODE_SUCCEEDED) {
            running = false;
            view.handleDecode((String) message.obj);
        } else if (message.what == DECODE_FAILED) {
            requestFrame();
        }
    }

    public void quitSynchronously() {
        running = false;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    /** width and height are the landscape frame's; the view's crop box is in portrait frame pixels. */
    private void decode(byte[] data, int width, int height) {
        String text = null;
        if (data != null && width > 0 && height > 0 && data.length >= width * height) {
            byte[] portrait = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    portrait[x * height + height - y - 1] = data[x + y * width];
                }
            }
            int frameWidth = height;
            int frameHeight = width;
            int left = Math.max(0, Math.min(view.getViewX(), frameWidth - 1));
            int top = Math.max(0, Math.min(view.getViewY(), frameHeight - 1));
            int cropWidth = view.getCropWidth() > 0 ? Math.min(view.getCropWidth(), frameWidth - left) : frameWidth - left;
            int cropHeight = view.getCropHeight() > 0 ? Math.min(view.getCropHeight(), frameHeight - top) : frameHeight - top;
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(portrait, frameWidth, frameHeight,
                    left, top, cropWidth, cropHeight, false);
            try {
                text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), HINTS).getText();
            } catch (ReaderException e) {
                text = null;
            }
        }
        Message.obtain(this, text != null ? DECODE_SUCCEEDED : DECODE_FAILED, text).sendToTarget();
    }
}
