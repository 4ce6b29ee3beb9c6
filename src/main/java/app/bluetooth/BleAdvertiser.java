/*
 * Packs the user's name, avatar number, item type, password and network title (item.ssid) into a
 * short byte payload, broadcasts it over Bluetooth LE as manufacturer data, and unpacks the same
 * layout on the receiving side. startAdvertising calls buildPayload and splits the bytes into a
 * record under id 115 and a scan-response record under id 116, then starts advertising with the
 * shared static callback. stopAdvertising stops advertising with that callback. parsePacket reads
 * the layout back into a MediaInfo, and BleScanner joins the two records before calling it.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.loader.MediaItem;
import app.share.item.MediaInfo;

import com.solnevik.share.base.AppContext;
import com.solnevik.share.util.UserIdentity;

import java.io.ByteArrayOutputStream;

public class BleAdvertiser {
    /**
     * One instance is shared by every start and stop. Only onStartSuccess is overridden, and it
     * just defers to the base class.
     */
    private static AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
        }
    };

    /**
     * Returns without advertising below API 23 (M), when there is no manager or adapter, when the
     * payload is null or empty, or when the adapter has no LE advertiser.
     */
    public static void startAdvertising(Context context, MediaItem item) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null || bluetoothManager.getAdapter() == null) {
            return;
        }
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            // enable() only starts turning the radio on. If it is not on yet when the isEnabled
            // check before startAdvertising runs, this call advertises nothing.
            bluetoothAdapter.enable();
        }
        // 3 * 60 * 1000 = 180000 ms, so the system stops advertising on its own after three
        // minutes.
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setTimeout(3 * 60 * 1000)
                .setConnectable(true)
                .build();

        byte[] data = null;
        // Any exception from buildPayload is dropped and handled like a null payload.
        try {
            data = buildPayload(item);
        } catch (Exception e) {

        }
        if (data == null || data.length == 0) {
            return;
        }
        AdvertiseData advertiseData = null;
        AdvertiseData restData = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Payloads longer than 22 bytes are split over two manufacturer records (115 and 116)
        if (data.length <= 22) {
            advertiseData = new AdvertiseData.Builder()
                    .setIncludeDeviceName(false)
                    .setIncludeTxPowerLevel(false)
                    .addManufacturerData(115, data)
                    .build();
        } else {
            // Example: a 30-byte payload puts bytes 0..21 under id 115 and the remaining 8 bytes
            // (22..29) under id 116.
            bos.write(data, 0, 22);
            advertiseData = new AdvertiseData.Builder()
                    .setIncludeDeviceName(false)
                    .setIncludeTxPowerLevel(false)
                    .addManufacturerData(115, bos.toByteArray())
                    .build();
            int leftover = data.length - 22;
            // The second record holds at most 22 bytes, so any bytes from index 44 onward are not
            // sent.
            if (leftover > 22) {
                leftover = 22;
            }
            // reset empties the shared buffer, so the second record starts at payload byte 22 and
            // not at byte 0.
            bos.reset();
            bos.write(data, 22, leftover);
            restData = new AdvertiseData.Builder()
                    .setIncludeDeviceName(false)
                    .setIncludeTxPowerLevel(false)
                    .addManufacturerData(116, bos.toByteArray())
                    .build();
        }
        try {
            bos.close();
        } catch (Exception e) {

        }

        // restData is passed as the scan response, and it stays null when the payload fits in one
        // record.
        if (bluetoothAdapter.getBluetoothLeAdvertiser() != null && bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.getBluetoothLeAdvertiser().startAdvertising(settings,
                    advertiseData, restData,
                    advertiseCallback);
        }
    }

    /**
     * Stopping is keyed by the callback, so this must pass the same static instance that
     * startAdvertising used.
     */
    public static void stopAdvertising() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) AppContext.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null || bluetoothManager.getAdapter() == null) {
            return;
        }
        BluetoothLeAdvertiser advertiser = bluetoothManager.getAdapter().getBluetoothLeAdvertiser();
        if (advertiser != null) {
            advertiser.stopAdvertising(advertiseCallback);
        }
    }

    /**
     * Layout: name byte length, name bytes, head, type, password byte length (0 when there is
     * none), password bytes, then the title to the end. write(int) keeps only the low 8 bits, so
     * lengths, head and type above 255 wrap. Strings are encoded with the platform default
     * charset. Returns null for an empty title or when a write throws.
     */
    public static byte[] buildPayload(MediaItem item) {
        String name = UserIdentity.getUserName();
        int head = UserIdentity.getUserHead();
        String title = item.ssid;

        if (TextUtils.isEmpty(title)) {
            return null;
        }
        // A name that leaves the title no room gives way from its end until the whole title fits
        int rest = 3 + (TextUtils.isEmpty(item.password) ? 1 : 1 + item.password.getBytes().length);
        // Example with no password and a 5-byte title: a 40-byte name gives 1 + 40 + 4 = 45 ≥ 44,
        // so the name is cut to 34 bytes. The header is then 38 bytes, and with the title the
        // payload is 43. A shorter name skips this step, and any overflow is taken from the title
        // further down instead.
        if (1 + name.getBytes().length + rest >= 44) {
            while (!name.isEmpty() && 1 + name.getBytes().length + rest + title.getBytes().length > 44) {
                // Each step removes one char, which can be several bytes in the default charset.
                name = name.substring(0, name.length() - 1);
            }
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            //名字长度
            bos.write(name.getBytes().length);
            //名字
            bos.write(name.getBytes());
            //头像
            bos.write(head);
            //文件类型
            bos.write(item.type);

            //文件存在路径
            if (!TextUtils.isEmpty(item.password)) {
                bos.write(item.password.getBytes().length);
                bos.write(item.password.getBytes());
            } else {
                bos.write(0);
            }
            // Keep only the tail of the title that fits into 44 bytes in total
            if (bos.size() + title.getBytes().length > 44) {
                // left is the number of bytes still free within 44.
                int left = 44 - bos.size();
                String left_title = new String();

                // Walks the title from its end and prepends each char while the byte count still
                // fits. Example: with left = 4, "HomeNetwork5G" keeps "rk5G", because adding "o"
                // would make 5 bytes.
                for (int i = title.length() - 1; i >= 0; --i) {
                    char ch = title.charAt(i);
                    String tmp = left_title + ch;
                    if (tmp.getBytes().length > left) {
                        break;
                    }
                    left_title = ch + left_title;
                }
                bos.write(left_title.getBytes());
            } else {
                bos.write(title.getBytes());
            }
            return bos.toByteArray();

        } catch (Exception e) {
            // Any write failure gives null, which startAdvertising treats as nothing to send.
            e.printStackTrace();
            return null;
        } finally {
            try {
                bos.close();
            } catch (Exception e) {

            }
        }

    }

    /**
     * Reverses buildPayload. Bytes are signed, so a length byte of 128 or more reads as negative.
     * Any read out of range throws and yields null. wifiName gets the same value as wifiNameTail,
     * the network name that WifiRegistry matches.
     */
    public static MediaInfo parsePacket(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Example: {3,'a','b','c',5,1,0,'N','e','t'} gives name "abc", head 5, type 1, an empty
        // password and title "Net".
        int index = 0;
        int length = data[index];
        // Only the first length is checked here. Later bad lengths are caught by the exception
        // handler.
        if (length > data.length - 1) {
            return null;
        }
        try {
            bos.write(data, 1, length);
            index += 1 + length;
            String name = bos.toString();
            bos.reset();
            // head and type come back as signed bytes, so values written as 128 to 255 read back
            // negative.
            byte head = data[index++];
            byte type = data[index++];
            length = data[index++];
            bos.write(data, index, length);
            index += length;
            // path holds the password bytes. A length of 0 gives an empty string.
            String path = bos.toString();
            bos.reset();
            // Whatever follows the password is the title, decoded with the default charset.
            bos.write(data, index, data.length - index);
            String title = bos.toString();

            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.userName = name;
            mediaInfo.wifiNameTail = title;
            mediaInfo.wifiType = type;
            mediaInfo.userHead = head;
            mediaInfo.wifiPassword = path;
            mediaInfo.wifiName = title;
            return mediaInfo;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
