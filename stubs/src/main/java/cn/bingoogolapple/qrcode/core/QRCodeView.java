/**
 * Stand-in for the BGAQRCode library's scanner view (not served here). There is no camera: an
 * image handed to decodeQRCode(Bitmap) takes the place of a camera frame, and its text goes to
 * the delegate on the main thread while the camera is started and spotting is on.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The camera and flashlight calls here only set flags, so no preview or torch is driven. The
 * delegate's brightness and camera-error callbacks are never called, whereas the library's view
 * runs the camera and reports through them.
 */
public abstract class QRCodeView extends RelativeLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Delegate delegate;
    private boolean cameraStarted;
    private boolean spotting;
    private boolean flashlightOpen;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        cameraStarted = true;
    }

    public void stopCamera() {
        stopSpot();
        closeFlashlight();
        cameraStarted = false;
    }

    public void startSpotAndShowRect() {
        spotting = true;
    }

    public void stopSpot() {
        spotting = false;
    }

    public void openFlashlight() {
        flashlightOpen = true;
    }

    public void closeFlashlight() {
        flashlightOpen = false;
    }

    public boolean isFlashlightOpen() {
        return flashlightOpen;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /** Handles the image as one camera frame: frames are read only while spotting. */
    public void decodeQRCode(Bitmap bitmap) {
        if (!cameraStarted || !spotting) {
            return;
        }
        final String result = processBitmapData(bitmap);
        if (result == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (spotting && delegate != null) {
                    delegate.onScanQRCodeSuccess(result);
                }
            }
        });
    }

    /** Returns the text of the code in the image, or null when none is found. */
    protected abstract String processBitmapData(Bitmap bitmap);

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
