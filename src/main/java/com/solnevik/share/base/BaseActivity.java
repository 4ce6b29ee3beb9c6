/*
 * Base activity that reports each pause and resume to Analytics and lends its subclasses a runtime
 * permission flow. The PermissionHelper is created lazily on the first requestPermission call. The
 * activity forwards the system's permission results to it and, in onStart, lets it report a
 * request still marked pending.
 */
package com.solnevik.share.base;

import android.support.v7.app.AppCompatActivity;

import com.solnevik.share.base.c.PermissionHelper;
import com.solnevik.share.base.c.PermissionRequest;
import com.solnevik.share.util.Analytics;

/**
 * 基类Act
 */
public abstract class BaseActivity extends AppCompatActivity {

    private PermissionHelper permissionHelper;

    /**
     * Builds the helper only once, so the stored request survives between the request and its
     * result.
     */
    private void ensureHelper() {
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(this);
        }
    }

    public void requestPermission(PermissionRequest request) {
        ensureHelper();
        permissionHelper.request(request);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.pause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Activities that never asked for a permission have no helper, so results are ignored.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.resume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Lets the helper report the outcome of a request still marked pending when the activity
        // returns to the foreground.
        if (permissionHelper != null) {
            permissionHelper.resumeRequest();
        }
    }


}
