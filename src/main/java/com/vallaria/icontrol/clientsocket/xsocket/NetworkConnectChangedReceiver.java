package com.vallaria.icontrol.clientsocket.xsocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Follows connectivity changes (ConnectivityManager.CONNECTIVITY_ACTION) and keeps whether wifi is
 * connected; CommandClientHandler waits on it before connecting and drops its socket when wifi goes.
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    /**
     * Volatile, so the connect thread's polling loop sees changes made on the main thread.
     */
    public static volatile boolean isWifiConnected = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A connected mobile or other non-wifi network counts as not connected.
        boolean connected = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        // Only a real change reaches the handler; a repeated broadcast of the same state is
        // ignored.
        if (connected != isWifiConnected) {
            isWifiConnected = connected;
            CommandClientHandler.Instance().wifiStateChanged();
        }
    }
}
