/*
 * Checks what sending needs: location permission (checked on API 23 and up), Wi-Fi on and
 * Bluetooth on. Items already met are hidden on open; the rest offer an open action that requests
 * a permission through the owning BaseActivity or switches a radio on, and every result path calls
 * refreshItems. refreshItems updates the items, enables next only when all three hold and logs an
 * analytics event for each requirement newly met. The next button starts SendFindActivity and
 * suppresses the exit event that dismiss otherwise logs.
 */
package app.share.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.bluetooth.BluetoothSwitcher;
import app.share.wifi.WifiController;
import com.solnevik.share.R;
import com.solnevik.share.base.BaseActivity;
import com.solnevik.share.base.c.PermissionCallback;
import com.solnevik.share.base.c.PermissionChecker;
import com.solnevik.share.base.c.PermissionRequest;
import com.solnevik.share.ui.activity.SendFindActivity;
import com.solnevik.share.util.Analytics;
import com.solnevik.share.util.UserIdentity;
import com.solnevik.share.widget.ReadyItemLayout;

public class SendReadyDialog extends BaseDialog {
    public SendReadyDialog(Context context) {
        super(context);
    }

    private ReadyItemLayout locationItem;
    private ReadyItemLayout wifiItem;
    private ReadyItemLayout bluetoothItem;
    private View nextButton;

    /**
     * Set in the next handler before dismiss, so the exit event is skipped only for that path.
     */
    private boolean nextClicked = false;

    @Override
    public void dismiss() {
        if (!nextClicked) {
            Analytics.onEvent("send.ready.exit.CK", null);
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_ready_dialog_layout);
        TextView headContent = (TextView) findViewById(R.id.head_content);
        headContent.setText(String.format("Hi,%s", UserIdentity.getUserName()));
        locationItem = (ReadyItemLayout) findViewById(R.id.location);
        wifiItem = (ReadyItemLayout) findViewById(R.id.wifi);
        bluetoothItem = (ReadyItemLayout) findViewById(R.id.bluetooth);
        nextButton = findViewById(R.id.next);
        Analytics.onEvent("send.ready.IM", null);
        locationItem.setItemContent(R.string.location_permission, R.string.location_permission_desc, R.mipmap.icon_dingwei);
        wifiItem.setItemContent(R.string.wifi_permission, R.string.wifi_permission_desc, R.mipmap.icon_wifi);
        bluetoothItem.setItemContent(R.string.bluetooth_permission, R.string.bluetooth_permission_desc, R.mipmap.icon_bluetooth);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        locationItem.setOpenClickListener(new ReadyItemLayout.OpenClickListener() {
            @Override
            public void onOpenClick() {
                // The request needs BaseActivity.requestPermission, so without such an owner the
                // item is shown unselected and neither a request nor an analytics event happens.
                if (getOwnerActivity() == null || !(getOwnerActivity() instanceof BaseActivity)) {
                    locationItem.setSelectedState(false);
                    return;
                }
                Analytics.onEvent("send.ready.open.CK", null);
                final BaseActivity activity = (BaseActivity) getOwnerActivity();
                PermissionRequest request = PermissionRequest.create();
                request.setPermissions(PermissionGroups.LOCATION_PERMISSIONS);
                // Both outcomes set the item directly and then refresh, which re-reads the
                // permission and updates next as well.
                request.setCallback(new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        locationItem.setSelectedState(true);
                        refreshItems();
                    }

                    @Override
                    public void onDenied(boolean isAlways) {
                        locationItem.setSelectedState(false);
                        refreshItems();
                    }
                });
                activity.requestPermission(request);
            }
        });
        wifiItem.setOpenClickListener(new ReadyItemLayout.OpenClickListener() {
            @Override
            public void onOpenClick() {
                Analytics.onEvent("send.ready.open.CK", null);
                requestWifi((BaseActivity) getOwnerActivity());
            }
        });
        bluetoothItem.setOpenClickListener(new ReadyItemLayout.OpenClickListener() {
            @Override
            public void onOpenClick() {
                Analytics.onEvent("send.ready.open.CK", null);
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
                    getOwnerActivity().startActivity(new Intent(getOwnerActivity(), SendFindActivity.class));
                }
                nextClicked = true;
                Analytics.onEvent("send.ready.next.CK", null);
                dismiss();
            }
        });
        updateVisibility();
        refreshItems();
    }

    /**
     * These three keep the last state seen, so refreshItems can spot a change from unmet to met;
     * updateVisibility seeds them with the live state.
     */
    private boolean bluetoothGranted = true;

    private boolean wifiGranted = true;

    private boolean locationGranted = true;

    /**
     * Bluetooth and Wi-Fi are checked on every API level; location only on API 23 and up,
     * otherwise it stays met. Items already met are hidden and the rest keep the layout's
     * visibility.
     */
    private void updateVisibility() {
        bluetoothGranted = BluetoothSwitcher.isBluetoothEnabled();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            locationGranted = PermissionChecker.hasPermissions(getOwnerActivity(), PermissionGroups.LOCATION_PERMISSIONS);
        }

        wifiGranted = WifiController.getInstance().isWifiEnabled();

        if (wifiGranted) {
            wifiItem.setVisibility(View.GONE);
        }

        if (bluetoothGranted) {
            bluetoothItem.setVisibility(View.GONE);
        }

        if (locationGranted) {
            locationItem.setVisibility(View.GONE);
        }
    }

    /**
     * On grant it asks WifiController to enable Wi-Fi and sets the item from the emitted result,
     * with a toast when Wi-Fi stays off; on denial it deselects the item and shows a toast. Both
     * paths end in refreshItems, so next is re-evaluated either way.
     */
    public void requestWifi(final BaseActivity activity){
        PermissionRequest request = PermissionRequest.create();
        request.setPermissions(PermissionGroups.WIFI_PERMISSIONS);
        request.setCallback(new PermissionCallback() {
            @Override
            public void onGranted() {
                WifiController.getInstance().enableWifiAsync(true).subscribe(new rx.functions.Action1<Boolean>() {
                    @Override
                    public void call(Boolean enabled) {
                        wifiItem.setSelectedState(enabled);
                        if (!enabled) {
                            Toast.makeText(activity, "Please set up to open WiFi", Toast.LENGTH_LONG).show();
                        }
                        refreshItems();
                    }
                });
            }

            @Override
            public void onDenied(boolean alwaysRefuse) {
                wifiItem.setSelectedState(false);
                Toast.makeText(activity, "Open wifi, please", Toast.LENGTH_LONG).show();
                refreshItems();
            }
        });
        activity.requestPermission(request);
    }

    /**
     * Lets a caller decide before showing the dialog. On API 22 with Wi-Fi and Bluetooth on,
     * location is not checked and it returns false; with Bluetooth off it returns true on any API
     * level.
     */
    public static boolean hasMissingPermissions(Activity context) {
        boolean allGranted = true;

        boolean bluetoothGranted = true;

        bluetoothGranted = BluetoothSwitcher.isBluetoothEnabled();

        boolean locationGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            locationGranted = PermissionChecker.hasPermissions(context, PermissionGroups.LOCATION_PERMISSIONS);
        }

        boolean wifiGranted = true;
        wifiGranted = WifiController.getInstance().isWifiEnabled();

        allGranted = allGranted && bluetoothGranted;
        allGranted = allGranted && locationGranted;
        allGranted = allGranted && wifiGranted;

        return !allGranted;
    }

    /**
     * Below API 23 the location item is hidden here and locationGranted keeps its initial true, so
     * it cannot hold next disabled. After the items and next are set, one access event is logged
     * per requirement that went from false to true since the last call, and the fields are stored
     * last for the next comparison.
     */
    private void refreshItems() {
        boolean locationGranted = true, wifiGranted, bluetoothGranted;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            locationGranted = PermissionChecker.hasPermissions(getOwnerActivity(), PermissionGroups.LOCATION_PERMISSIONS);
            locationItem.setSelectedState(locationGranted);
        } else {
            locationItem.setVisibility(View.GONE);
        }
        wifiGranted = WifiController.getInstance().isWifiEnabled();
        wifiItem.setSelectedState(wifiGranted);
        bluetoothGranted = BluetoothSwitcher.isBluetoothEnabled();
        bluetoothItem.setSelectedState(bluetoothGranted);
        boolean allReady = true;
        allReady = allReady && locationGranted;
        allReady = allReady && bluetoothGranted;
        allReady = allReady && wifiGranted;
        nextButton.setEnabled(allReady);

        if (this.bluetoothGranted != bluetoothGranted) {
            if (bluetoothGranted) {
                Analytics.onEvent("send.ready.access.IM", null);
            }
        }

        if (this.wifiGranted != wifiGranted) {
            if (wifiGranted) {
                Analytics.onEvent("send.ready.access.IM", null);
            }
        }

        if (this.locationGranted != locationGranted) {
            if (locationGranted) {
                Analytics.onEvent("send.ready.access.IM", null);
            }
        }

        this.bluetoothGranted = bluetoothGranted;
        this.wifiGranted = wifiGranted;
        this.locationGranted = locationGranted;
    }
}
