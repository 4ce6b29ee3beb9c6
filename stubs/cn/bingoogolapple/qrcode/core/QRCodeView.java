// Stand-in for the scanner view base class of a camera QR-scanner library that is not served by
// any registry. It opens no camera and has no flash: a frame handed to decode(Bitmap) is read with
// ZXing while recognising is on (after startSpotAndShowRect(), before stopCamera() or
// onDestroy()), and a decoded text is posted to the delegate's onScanQRCodeSuccess(String) on the
// view's thread.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class QRCodeView extends FrameLayout {

    /**
     * Scan callbacks: onScanQRCodeSuccess gets a decoded text, onScanQRCodeOpenCameraError reports
     * that the camera could not open.
     */
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    private Delegate delegate;
    private volatile boolean recognising;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Opens the camera preview; there is no camera here. */
    public void startCamera() {
    }

    /** Starts recognising frames. */
    public void startSpotAndShowRect() {
        recognising = true;
    }

    /** Flash on; there is no flash here. */
    public void openFlashlight() {
    }

    /** Flash off. */
    public void closeFlashlight() {
    }

    /** Stops the camera, and with it recognising. */
    public void stopCamera() {
        recognising = false;
    }

    /** Releases the view; recognising stays off. */
    public void onDestroy() {
        recognising = false;
    }

    /**
     * Decodes a QR code in frame, as for a camera frame; ignored unless recognising. May be
     * called from any thread.
     */
    public void decode(Bitmap frame) {
        if (!recognising) {
            return;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        final String text;
        try {
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                delegate.onScanQRCodeSuccess(text);
            }
        });
    }
}
