/*
 * Drives a hotspot run by a bound in-app service over the IAPService binder and relays the network
 * details it broadcasts. Constructing the object binds the service and registers the receiver.
 * Once connected, the connection callback calls start(), which asks the service to resume its
 * tasks. Details arrive as a broadcast whose extras become a MediaItem for the listener. close()
 * pauses the service's tasks if connected, then unbinds and unregisters.
 */
package app.hotspot;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import app.share.IAPService;
import app.loader.MediaItem;

import java.util.List;

public class ServiceHotspot implements HotspotController {
    /**
     * Set only while connected; start() and close() skip remote calls while it is null.
     */
    private IAPService service;
    Activity activity;

    private HotspotListener listener;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
            service = IAPService.Stub.asInterface(serviceBinder);
            if (null != service) {
                // A start() made before binding completes has no effect; this call performs the
                // resume once the binder arrives.
                start();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("8.0测试  收到了 ");

            MediaItem item = new MediaItem();
            item.ssid = intent.getStringExtra("wifi_name");
            item.password = intent.getStringExtra("password");
            // A missing wifi_type extra gives type 0, and a missing name or password gives null.
            item.type = intent.getIntExtra("wifi_type",0);
            if (listener != null) {
                listener.onHotspotInfo(item);
            }
        }
    };

    public ServiceHotspot(Activity activity) {
        this.activity = activity;
        Intent in = new Intent();
        in.setAction("com.solnevik.service.AIDL_SERVICE");
        // Restricting the action to this app's package keeps resolution to its own services.
        in.setPackage(activity.getPackageName());
        Intent explicitIntent = buildServiceIntent(activity, in);
        activity.bindService(explicitIntent, serviceConnection, activity.BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solnevik.wifi_open_listener");
        activity.registerReceiver(wifiReceiver, filter);
    }

    @Override
    public void close() {
        if(service!=null){
            try {
                service.pauseTasks();
            } catch (RemoteException e) {
            }
        }
        activity.unbindService(serviceConnection);
        activity.unregisterReceiver(wifiReceiver);
    }


    public static Intent buildServiceIntent(Context context, Intent intent) {
        ComponentName component = null;
        List<ResolveInfo> handlers = context.getPackageManager().queryIntentServices(intent, 0);
        // An explicit intent is built only when exactly one service matches; zero or several
        // matches return null.
        if (handlers != null && handlers.size() == 1) {
            ResolveInfo resolveInfo = handlers.get(0);
            String packageName = resolveInfo.serviceInfo.packageName;
            String className = resolveInfo.serviceInfo.name;
            component = new ComponentName(packageName, className);
        }
        if (component != null) {
            Intent explicitIntent = new Intent(intent);
            explicitIntent.setComponent(component);
            return explicitIntent;
        }
        return null;
    }

    @Override
    public void start() {
        if (service != null) {
            try {
                service.resumeTasks();
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void setListener(HotspotListener listener) {
        this.listener = listener;
    }


}
