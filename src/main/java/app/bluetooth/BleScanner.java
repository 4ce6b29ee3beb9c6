/*
 * Scans for Bluetooth LE advertisements in balanced mode. For each result with manufacturer record
 * 115, it rebuilds the payload, appending record 116 when present, and passes
 * BleAdvertiser.parsePacket's result to the WifiRegistry listener. The adapter and settings are
 * fetched in the constructor. The LE scanner is fetched on the first start that finds one and
 * reused by stop, which needs the same callback instance.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import app.share.wifi.WifiRegistry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class BleScanner implements BleScanDriver {
    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothManager bluetoothManager;
    private BluetoothLeScanner leScanner;
    private ScanSettings scanSettings;
    private Context context;
    private WifiRegistry listener;

    public BleScanner(Context context) {
        this.context = context;
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }

        buildSettings();
    }

    /**
     * Settings stay null only when there is no manager or no adapter, and in that case start
     * returns before scanning.
     */
    private void buildSettings() {
        if(bluetoothManager != null && bluetoothAdapter != null) {
            scanSettings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                    .build();
        }
    }

    /**
     * Shared by startScan and stopScan. The batch and failure callbacks only defer to the base
     * class.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            byte[] byteData = null;
            if (result.getScanRecord() == null) {
                return;
            }
            // Record 115 carries the first 22 payload bytes. Results without it are ignored.
            byteData = result.getScanRecord().getManufacturerSpecificData(115);
            if (byteData == null) {
                return;
            }
            byte[] restData = result.getScanRecord().getManufacturerSpecificData(116);
            if (restData == null) {
                if (listener != null) {
                    // parsePacket can return null, and that null is passed to addDeviceInfo as is.
                    listener.addDeviceInfo(BleAdvertiser.parsePacket(byteData));
                }
            } else {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try {
                    // 115 must come before 116 to rebuild the payload in the order
                    // startAdvertising split it.
                    bos.write(byteData);
                    bos.write(restData);
                } catch (IOException e) {
                    // This can't happen.
                }
                if (listener != null) {
                    listener.addDeviceInfo(BleAdvertiser.parsePacket(bos.toByteArray()));
                }
                try {
                    bos.close();
                } catch (IOException e) {

                }
            }
        }
    };

    @Override
    public void stop() {
        // Nothing is stopped if the adapter is off or start never obtained a scanner.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled() && leScanner != null) {
            leScanner.stopScan(scanCallback);
        }
    }

    @Override
    public void setListener(WifiRegistry listener) {
        this.listener = listener;
    }

    @Override
    public void attach(BleHost host) {

    }

    @Override
    public void start() {

        if (bluetoothAdapter == null) {
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            // enable() is asynchronous, and getBluetoothLeScanner returns null while Bluetooth is
            // off. In that case no scan begins, leScanner stays null, and a later start tries
            // again.
            bluetoothAdapter.enable();
        }
        if (leScanner == null) {
            leScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
        if (leScanner != null) {
            // A null filter list reports every advertisement. Filtering by record id happens in
            // the callback.
            leScanner.startScan(null, scanSettings, scanCallback);
        }
    }
}
