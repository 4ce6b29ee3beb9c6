// Stand-in for the scanner view base class of a camera QR-scanner library that is not served by
// any registry, under the shortened names ScanActivity uses. It opens no camera and has no flash:
// a frame handed to decode(Bitmap) is read with ZXing while recognising is on (after j(), before
// k() or d()), and a decoded text is posted to the delegate's a(String) on the view's thread.
package b.a.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class f extends FrameLayout {

    /**
     * Scan callbacks: a(String) gets a decoded text, d() reports that the camera could not open.
     */
    public interface c_2 {
        void a(String result);

        void d();
    }

    private c_2 delegate;
    private volatile boolean recognising;

    public f(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(c_2 delegate) {
        this.delegate = delegate;
    }

    /** Opens the camera preview; there is no camera here. */
    public void h() {
    }

    /** Starts recognising frames. */
    public void j() {
        recognising = true;
    }

    /** Flash on; there is no flash here. */
    public void e() {
    }

    /** Flash off. */
    public void a() {
    }

    /** Stops the camera, and with it recognising. */
    public void k() {
        recognising = false;
    }

    /** Releases the view; recognising stays off. */
    public void d() {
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
                delegate.a(text);
            }
        });
    }
}
