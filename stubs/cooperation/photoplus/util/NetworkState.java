package cooperation.photoplus.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.tencent.component.network.utils.NetworkUtils;
import com.tencent.qphone.base.util.BaseApplication;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host's network-state helper: whether Wi-Fi is the active connection, and
 * listeners told each time the platform broadcasts a change of connection.
 */
public class NetworkState {
    public interface NetworkStateListener {
        void onNetworkConnect(boolean hasPermission);
    }

    private static final CopyOnWriteArrayList<NetworkStateListener> listeners = new CopyOnWriteArrayList<>();
    private static BroadcastReceiver receiver;

    public static synchronized void addListener(NetworkStateListener listener) {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    for (NetworkStateListener each : listeners) {
                        each.onNetworkConnect(true);
                    }
                }
            };
            BaseApplication.getContext().registerReceiver(receiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        listeners.addIfAbsent(listener);
    }

    public static boolean isWifiConn() {
        return NetworkUtils.isWifiConnected(BaseApplication.getContext());
    }
}
