/*
 * Walks the user through what receiving needs: Bluetooth on (API 25 and up), write-settings access
 * (API 23 and up) and location services on (API 26 and up). onCreate builds one item per
 * requirement and hides those that do not apply or are already met; refreshItems then marks each
 * item and enables next only when all three hold. refreshItems runs again after Bluetooth is
 * switched on and on every window focus change, which picks up changes made in system settings
 * screens. The three granted fields keep the last seen state so each newly met requirement logs
 * one analytics event.
 */
package app.share.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import app.bluetooth.BluetoothSwitcher;
import com.solnevik.share.R;
import com.solnevik.share.ui.activity.ReceiveFindActivity;
import com.solnevik.share.util.Analytics;
import com.solnevik.share.util.GpsUtil;
import com.solnevik.share.util.UserIdentity;
import com.solnevik.share.widget.ReadyItemLayout;

public class ReceiveReadyDialog extends BaseDialog {
    private ReadyItemLayout bluetoothItem;
    private ReadyItemLayout systemSettingItem;
    private View nextButton;
    private ReadyItemLayout gpsItem;

    public ReceiveReadyDialog(Context context) {
        super(context);
    }

    /**
     * Starts true so a requirement the running API level does not check counts as met;
     * updateVisibility and refreshItems overwrite it with the live state.
     */
    private boolean bluetoothGranted = true;

    private boolean systemSettingGranted = true;

    private boolean gpsGranted = true;

    /**
     * Only ever hides items, so the version-based visibility set earlier in onCreate must come
     * first or it would re-show met items. It also seeds the three fields, so the first
     * refreshItems sees no change and logs no access event for requirements already met.
     */
    private void updateVisibility(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            bluetoothGranted = BluetoothSwitcher.isBluetoothEnabled();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            systemSettingGranted = Settings.System.canWrite(getContext());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            gpsGranted = GpsUtil.isGpsEnabled(getContext());
        }

        if (bluetoothGranted) {
            bluetoothItem.setVisibility(View.GONE);
        }

        if (systemSettingGranted) {
            systemSettingItem.setVisibility(View.GONE);
        }

        if (gpsGranted) {
            gpsItem.setVisibility(View.GONE);
        }
    }

    /**
     * Set by the next button before it dismisses, so dismiss can tell moving forward from closing.
     */
    boolean nextClicked = false;

    @Override
    public void dismiss() {
        if (!nextClicked) {
            Analytics.onEvent("receive.ready.exit.CK", null);
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receive_ready_dialog_layout);
        TextView headContent = (TextView) findViewById(R.id.head_content);
        headContent.setText(String.format("Hi,%s", UserIdentity.getUserName()));
        systemSettingItem = (ReadyItemLayout) findViewById(R.id.system_setting);
        Analytics.onEvent("receive.ready.IM", null);
        bluetoothItem = (ReadyItemLayout) findViewById(R.id.bluetooth);
        gpsItem = (ReadyItemLayout) findViewById(R.id.gps_item);
        nextButton = findViewById(R.id.next);
        systemSettingItem.setItemContent(R.string.system_setting_permission ,
                R.string.system_setting_permission_desc, R.mipmap.icon_xiugai);
        bluetoothItem.setItemContent(R.string.bluetooth_permission, R.string.bluetooth_permission_desc, R.mipmap.icon_bluetooth);
        gpsItem.setItemContent(R.string.open_gps, R.string.gps_detail, R.mipmap.icon_dingwei);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Opens the system screen that grants this package write-settings access, and only while
        // that access is missing; the result is read back by the focus-change refresh.
        systemSettingItem.setOpenClickListener(new ReadyItemLayout.OpenClickListener() {
            @Override
            public void onOpenClick() {
                Analytics.onEvent("receive.ready.open.CK", null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                     if (!Settings.System.canWrite(getContext())) {
                         Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getContext().getPackageName()));
                         getContext().startActivity(intent);
                    }
                }
            }
        });
        // Items start shown only on API levels where their requirement is checked;
        // updateVisibility below then hides the ones already met.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            systemSettingItem.setVisibility(View.GONE);
        } else {
            systemSettingItem.setVisibility(View.VISIBLE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            gpsItem.setVisibility(View.VISIBLE);
        } else {
            gpsItem.setVisibility(View.GONE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            bluetoothItem.setVisibility(View.VISIBLE);
        } else {
            bluetoothItem.setVisibility(View.GONE);
        }
        bluetoothItem.setOpenClickListener(new ReadyItemLayout.OpenClickListener() {
            @Override
            public void onOpenClick() {
                Analytics.onEvent("receive.ready.open.CK", null);
                // The emitted Boolean is ignored; refreshItems re-reads the Bluetooth state
                // itself.
                BluetoothSwitcher.setEnabledAsync(true).subscribe(new rx.functions.Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        refreshItems();
                    }
                });
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an owner activity no screen is started, yet the dialog is still marked
                // as moved on and dismissed.
                if (getOwnerActivity() != null) {
                    getOwnerActivity().startActivity(new Intent(getOwnerActivity(), ReceiveFindActivity.class));
                }
                nextClicked = true;
                Analytics.onEvent("receive.ready.next.CK", null);
                dismiss();
            }
        });

        gpsItem.setOpenClickListener(new ReadyItemLayout.OpenClickListener() {
            @Override
            public void onOpenClick() {
                Analytics.onEvent("receive.ready.open.CK", null);
                // Nothing is refreshed here; the change is picked up when the window focus changes
                // after the settings screen closes.
                GpsUtil.openLocationSettings(getContext());
            }
        });
        updateVisibility();
        refreshItems();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        refreshItems();
    }

    /**
     * Lets a caller decide before showing the dialog: true when any requirement applicable to the
     * API level is unmet. On API 22 none of the checks run, all stay true and it returns false; on
     * API 26 with location off it returns true.
     */
    public static boolean hasMissingPermissions(Activity context) {
        boolean allGranted = true;

        boolean bluetoothGranted = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            bluetoothGranted = BluetoothSwitcher.isBluetoothEnabled();
        }

        boolean systemSettingGranted = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            systemSettingGranted = Settings.System.canWrite(context);
        }

        boolean gpsGranted = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            gpsGranted = GpsUtil.isGpsEnabled(context);
        }

        allGranted = allGranted && bluetoothGranted;

        allGranted = allGranted && systemSettingGranted;

        allGranted = allGranted && gpsGranted;

        return !allGranted;
    }

    /**
     * Treats any requirement not applicable to the API level as met, updates each item and enables
     * next only when all hold. Against the stored fields it logs one access event per requirement
     * that went from unmet to met, such as Bluetooth turning on; going from met to unmet logs
     * nothing. The new values are stored last so these comparisons see the previous ones.
     */
    private void refreshItems() {
        boolean systemSettingGranted;
        boolean gpsGranted, bluetoothGranted;
        //Write Permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            systemSettingGranted = Settings.System.canWrite(getContext());
        } else {
            systemSettingGranted = true;
        }

        //GPS Permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            gpsGranted = GpsUtil.isGpsEnabled(getContext());
        } else {
            gpsGranted = true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            bluetoothGranted = BluetoothSwitcher.isBluetoothEnabled();
        } else {
            bluetoothGranted = true;
        }

        bluetoothItem.setSelectedState(bluetoothGranted);
        systemSettingItem.setSelectedState(systemSettingGranted);
        gpsItem.setSelectedState(gpsGranted);

        boolean allReady = true;

        allReady = allReady && bluetoothGranted;
        allReady = allReady && systemSettingGranted;
        allReady = allReady && gpsGranted;

        nextButton.setEnabled(allReady);
        if (this.bluetoothGranted != bluetoothGranted) {
            if (bluetoothGranted) {
                Analytics.onEvent("receive.ready.access.IM", null);
            }
        }

        if (this.gpsGranted != gpsGranted) {
            if (gpsGranted) {
                Analytics.onEvent("receive.ready.access.IM", null);
            }
        }

        if (this.systemSettingGranted != systemSettingGranted) {
            if (systemSettingGranted) {
                Analytics.onEvent("receive.ready.access.IM", null);
            }
        }

        this.bluetoothGranted = bluetoothGranted;
        this.gpsGranted = gpsGranted;
        this.systemSettingGranted = systemSettingGranted;
    }
}
