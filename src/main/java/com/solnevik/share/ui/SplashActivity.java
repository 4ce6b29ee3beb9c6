/*
 * Runs the splash screen's permission chain and then forwards to the next screen. onCreate asks
 * for storage; a grant moves on to location and phone state, while a denial shows
 * PermissionDialog, whose apply asks again and whose refuse finishes the activity. Either answer
 * to the second request starts a 3000 ms delay, after which MainActivity opens if the
 * save_user_info_first flag is set and UserInfoActivity otherwise. Back presses are ignored
 * throughout.
 */
package com.solnevik.share.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import app.share.dialog.PermissionDialog;

import com.solnevik.share.R;
import com.solnevik.share.base.BaseActivity;
import com.solnevik.share.base.c.PermissionCallback;
import com.solnevik.share.base.c.PermissionChecker;
import com.solnevik.share.base.c.PermissionRequest;
import com.solnevik.share.ui.activity.UserInfoActivity;
import com.solnevik.share.util.Analytics;
import com.solnevik.share.util.AppConfigStore;

public class SplashActivity extends BaseActivity {

    /**
     * Holds the delayed forward so that onDestroy can cancel it.
     */
    private Handler handler = new Handler();

    private void forwardAfterDelay() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag defaults to false, so without a saved value the user info screen comes
                // first.
                if (AppConfigStore.getInstance().getBoolean("save_user_info_first", false)) {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                } else {
                    startActivity(new Intent(SplashActivity.this, UserInfoActivity.class));
                }
                // Finished so that back from the next screen does not return to the splash.
                finish();
            }
        }, 3000L);
    }

    private void requestStoragePermission() {
        PermissionRequest request = PermissionRequest.create();
        request.setPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        request.setCallback(new PermissionCallback() {
            @Override
            public void onDenied(boolean never) {
                Analytics.trackEvent("readSDcard.no.CK", null);
                PermissionDialog dialog = new PermissionDialog(SplashActivity.this);
                dialog.setCallback(new PermissionDialog.PermissionCallback() {
                    @Override
                    public void onRefuse() {
                        SplashActivity.this.finish();
                    }

                    @Override
                    public void onApply() {
                        // Asking again reruns this whole method, so each denial can show a new
                        // dialog.
                        requestStoragePermission();
                    }
                });
                dialog.show();
            }

            @Override
            public void onGranted() {
                Analytics.trackEvent("readSDcard.yes.CK", null);
                requestLocationPermission();
            }
        });
        requestPermission(request);
    }

    private void requestLocationPermission() {
        PermissionRequest request = PermissionRequest.create();
        request.setPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE});
        request.setCallback(new PermissionCallback() {
            @Override
            public void onDenied(boolean never) {
                // Denial does not block: the app moves on after the same delay, only without these
                // permissions.
                forwardAfterDelay();
                Analytics.trackEvent("readlocation.no.CK", null);
                Analytics.trackEvent("readIMEI.no.CK", null);
            }

            @Override
            public void onGranted() {
                forwardAfterDelay();
                // The grant callback still checks each group on its own, so location and
                // phone-state outcomes are tracked separately.
                boolean hasLocationPermission = PermissionChecker.hasPermissions(SplashActivity.this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION});
                if (hasLocationPermission) {
                    Analytics.trackEvent("readlocation.yes.CK", null);
                } else {
                    Analytics.trackEvent("readlocation.no.CK", null);
                }
                boolean hasPhonePermission = PermissionChecker.hasPermissions(SplashActivity.this,
                        new String[]{Manifest.permission.READ_PHONE_STATE});
                if (hasPhonePermission) {
                    Analytics.trackEvent("readIMEI.yes.CK", null);
                } else {
                    Analytics.trackEvent("readIMEI.no.CK", null);
                }
            }
        });
        requestPermission(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity_layout);
        requestStoragePermission();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending forward so it cannot start a screen after this activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Left empty so back cannot leave during the permission flow or the delay.
     */
    @Override
    public void onBackPressed() {

    }
}
