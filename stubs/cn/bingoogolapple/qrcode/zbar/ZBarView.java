// Stand-in for the ZBar scanner view of a camera QR-scanner library (BGAQRCode-Android) that is
// not served by any registry. All behaviour is in QRCodeView: it opens no camera and decodes only
// the frames handed to decode(Bitmap), with ZXing. This class adds the constructor for XML.
package cn.bingoogolapple.qrcode.zbar;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZBarView extends QRCodeView {

    public ZBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
