/*
 * Runs one runtime permission request for its activity at a time. request() calls the callback's
 * onGranted at once when every permission is already held. Otherwise it stores the request and
 * asks the system, using the fixed code 10012. onRequestPermissionsResult matches that code and
 * reports to the stored request's callback. resumeRequest, called from BaseActivity.onStart,
 * reports again only while pending is set.
 */
package com.solnevik.share.base.c;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import com.solnevik.share.base.BaseActivity;

public class PermissionHelper {

    private Activity activity;
    /**
     * Gates resumeRequest; request() clears it, and it is cleared again after one report.
     */
    private boolean pending = false;

    /**
     * The request awaiting a system result; it is replaced by each call that has to ask.
     */
    private PermissionRequest request;

    public PermissionHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public void request(PermissionRequest request) {
        pending = false;
        // When all permissions are already held, no dialog is shown and the request is not stored.
        if (PermissionChecker.hasPermissions(activity, request.permissions)) {
            if (request.callback != null) {
                request.callback.onGranted();
            }
        } else {
            this.request = request;
            ActivityCompat.requestPermissions(activity, request.permissions, 10012);
        }
    }


    public void resumeRequest() {
        if (request == null) return;
        if (pending) {
            if (PermissionChecker.hasPermissions(activity, request.permissions)) {
                if (request.callback != null) {
                    request.callback.onGranted();
                }
            } else {
                if (request.callback != null) {
                    // A denial counts as permanent when PermissionChecker says no rationale should
                    // be shown.
                    boolean isNever = !PermissionChecker.shouldShowRationale(activity, request.permissions);
                    request.callback.onDenied(isNever);
                }
            }
            pending = false;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Results for other request codes are ignored.
        if (requestCode == 10012) {
            // Grants are checked against the stored request's permissions, not only the returned
            // arrays.
            if (PermissionChecker.isAllGranted(permissions, grantResults, request.permissions)) {
                if (request.callback != null) {
                    request.callback.onGranted();
                }
            } else {
                boolean isNever = !PermissionChecker.shouldShowRationale(activity, request.permissions);
                if (request.callback != null) {
                    request.callback.onDenied(isNever);
                }
            }
        }

    }
}
