package x.dating.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.NetworkChangeEvent;

/**
 * Registered by XActivity for CONNECTIVITY_CHANGE. Posts a NetworkChangeEvent with whether a
 * network is connected now and its ConnectivityManager type (-1 when there is none).
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        boolean isConnected = info != null && info.isConnected();
        XEventBus.getInstance().post(new NetworkChangeEvent(isConnected, isConnected ? info.getType() : -1));
    }
}
