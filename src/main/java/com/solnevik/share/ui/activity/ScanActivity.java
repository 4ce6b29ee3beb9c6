/*
 * Camera screen that scans QR codes with a ZBarView and hands the payload back to its caller. The
 * camera runs between onStart and onStop. On each resume the flashlight follows the flash button's
 * selected state, and finish switches it off. A decoded string is accepted only if it parses as
 * JSON with a non-empty wifi_name, a non-empty user_name and a numeric user_head. It is then
 * returned unchanged under "scan_result_data" with RESULT_OK.
 */
package com.solnevik.share.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.solnevik.share.R;
import com.solnevik.share.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanActivity extends BaseActivity implements QRCodeView.Delegate, View.OnClickListener {
    ZBarView zbarView;
    ImageView flashButton;

    private void ensureHelper() {
        // Called from onStart and paired with stopCamera in onStop, so the camera is held only
        // while the screen is visible.
        zbarView.startCamera();
        zbarView.startSpotAndShowRect();
    }

    @Override
    public void onScanQRCodeSuccess(final String result) {
        // The delegate callback is moved onto the UI thread before setResult and finish run.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String wifiName = jsonObject.optString("wifi_name");
                    // The password is not validated here; the caller reads it from the returned
                    // raw string.
                    jsonObject.optString("wifi_password");
                    String userName = jsonObject.optString("user_name");
                    // The -1 default marks a missing or non-numeric user_head, and such a code is
                    // rejected below.
                    int userHead = jsonObject.optInt("user_head", -1);
                    if (TextUtils.isEmpty(wifiName)) {
                        return;
                    }
                    if (TextUtils.isEmpty(userName)) {
                        return;
                    }
                    if (userHead == -1) {
                        return;
                    }
                    // The original JSON text is returned rather than the parsed fields, so the
                    // caller parses it again.
                    setResult(RESULT_OK, new Intent().putExtra("scan_result_data", result));
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void finish() {
        // Overriding finish switches the light off on every exit path, including the close button
        // and a successful scan.
        zbarView.closeFlashlight();
        super.finish();
    }

    @Override
    public void onClick(View v) {
        flashButton.setSelected(!flashButton.isSelected());
        if (flashButton.isSelected()) {
            zbarView.openFlashlight();
        } else {
            zbarView.closeFlashlight();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_activity_layout);
        zbarView = findViewById(R.id.zbarview);
        zbarView.setDelegate(this);
        flashButton = findViewById(R.id.light_flash);
        flashButton.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        zbarView.onDestroy();
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the button's selected state to the light on each resume, so the two agree
        // after the camera is restarted in onStart.
        if (flashButton.isSelected()) {
            zbarView.openFlashlight();
        } else {
            zbarView.closeFlashlight();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ensureHelper();
    }

    @Override
    protected void onStop() {
        super.onStop();
        zbarView.stopCamera();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }
}
