/*
 * Reads and switches the Bluetooth adapter through the app context's BluetoothManager. setEnabled
 * only requests the change. setEnabledAsync requests it on an io thread, polls isBluetoothEnabled
 * with a one-second pause, and then emits true on the main thread whatever the final state.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.solnevik.share.base.AppContext;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BluetoothSwitcher {
    /**
     * Returns false when there is no manager, no adapter, or the adapter is off.
     */
    public static boolean isBluetoothEnabled() {
        boolean bEnabled = false;
        BluetoothManager bluetoothManager = (BluetoothManager) AppContext.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            if(bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                bEnabled = true;
            }
        }
        return bEnabled;
    }

    /**
     * Does nothing without a manager or adapter. enable and disable return before the switch
     * finishes.
     */
    public static void setEnabled(boolean enabled) {
        BluetoothManager bluetoothManager = (BluetoothManager) AppContext.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            BluetoothAdapter mAdapter = bluetoothManager.getAdapter();
            if (mAdapter == null) {
                return;
            }
            if (enabled) {
                mAdapter.enable();
            } else {
                mAdapter.disable();
            }
        }
    }

    public static Observable<Boolean> setEnabledAsync(final boolean enabled) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                BluetoothManager bluetoothManager = (BluetoothManager) AppContext.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
                // With no manager, nothing is switched, but the wait below still runs.
                if (bluetoothManager != null) {
                    BluetoothAdapter mAdapter = bluetoothManager.getAdapter();
                    // With no adapter, this emits true and completes at once, switching nothing.
                    if (mAdapter == null) {
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                        return;
                    }
                    if (enabled) {
                        mAdapter.enable();
                    } else {
                        mAdapter.disable();
                    }
                }

                // Wait up to three seconds for the adapter to reach the requested state
                int time = 0;
                // Example when enabling and the radio never comes on: checks happen at time 1, 2
                // and 3, each followed by a one-second sleep, so the caller waits about three
                // seconds. When the state already matches, the first check breaks out with no
                // sleep.
                while (time < 3) {
                    time++;
                    if (enabled == isBluetoothEnabled()) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {

                    }
                }
                // true is emitted whether or not the requested state was reached, so callers must
                // check isBluetoothEnabled themselves.
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
