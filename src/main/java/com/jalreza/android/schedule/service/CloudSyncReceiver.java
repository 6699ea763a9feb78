/*
 * Starts CloudSyncService on every broadcast it receives, but only while the mobile or Wi-Fi
 * network reports being connected. The check reads the context stored by onReceive.
 */
package com.jalreza.android.schedule.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CloudSyncReceiver extends BroadcastReceiver {

    private ConnectivityManager conManager;
    private Context mContext;
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        
        mContext = context;
        conManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (isOnline()) {
            context.startService(new Intent(context, CloudSyncService.class));
        }

    }
    
    /**
     * Returns true only when the mobile or Wi-Fi network info reports CONNECTED. Every other
     * state, including a missing network type, gives false. It needs mContext set, so it works
     * only after onReceive has run.
     */
    public final boolean isOnline() {
        
        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        
        if ((mobileNetworkInfo != null && 
                mobileNetworkInfo.getState() == NetworkInfo.State.CONNECTED)
                ||
                (wifiNetworkInfo != null && 
                wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED))
              return true;

        else if ((mobileNetworkInfo != null && 
                    mobileNetworkInfo.getState() == NetworkInfo.State.DISCONNECTED)
                ||
                (wifiNetworkInfo != null && 
                wifiNetworkInfo.getState() == NetworkInfo.State.DISCONNECTED))
              return false;

        return false;
      }
}
