/*
 * Turns a system connectivity broadcast into an app-level NET_CHANGE broadcast. Its NET_TYPE extra
 * is 0 for no network, 1 for mobile only and 2 for Wi-Fi only.
 */
package com.mimedex.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class BroadcastReceiverNetWorkState extends BroadcastReceiver 
{
    public static final String NET_CHANGE = "net_change";
    public static final String NET_TYPE = "net_type";
    
    @Override
    public void onReceive(final Context context, Intent intent) 
    {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        final NetworkInfo mobNetInfo =      connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        final NetworkInfo wifiNetInfo =     connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null mobile NetworkInfo counts as disconnected.
        final boolean mobConnected = mobNetInfo != null && mobNetInfo.isConnected();
        Intent netIntent = new Intent(NET_CHANGE);//动作
        
        if (!mobConnected && !wifiNetInfo.isConnected()) 
        {
            // unconnect network
        	netIntent.putExtra(NET_TYPE , 0);
        } 
        else 
        {
            // When both mobile and Wi-Fi are connected, neither inner branch matches, so the
            // intent is sent without a NET_TYPE extra.
            if (mobConnected && !wifiNetInfo.isConnected()) 
            {
                // connect to mobile network
            	netIntent.putExtra(NET_TYPE , 1);
            } 
            else if (!mobConnected && wifiNetInfo.isConnected()) 
            {
                // connect to wifi network
            	netIntent.putExtra(NET_TYPE , 2);
            } 
        }
        
        // A listener therefore sees no NET_TYPE exactly when both networks are connected.
        context.sendBroadcast(netIntent);
    }

}
