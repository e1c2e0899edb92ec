/*
 * Reports whether a Wi-Fi or mobile link is up, and offers a variant that warns the user with a
 * short toast when neither is.
 */
package com.elrino.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.elrino.R;

public class Network {
	
	public static boolean hasInternetConnection(Context context){
		ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only Wi-Fi and mobile are checked, so any other network type counts as offline; a null
		// NetworkInfo for a type counts as not connected.
		NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWifiConn = false;
		if(networkInfo != null)
		    isWifiConn = networkInfo.isConnected();
		networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean isMobileConn = false;
		if(networkInfo != null)
		    isMobileConn = networkInfo.isConnected();
		return isWifiConn || isMobileConn;
	}

    /**
     * Returning value:
     * true if connection available and
     * false if no connection available
     */
	public static boolean checkAndShowToast(Context context) {
		// A null context returns false without a toast, so callers treat it the same as no
		// connection.
		if(context != null){
			if (!hasInternetConnection(context)) {
				Toast.makeText(context, context.getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
				return false;
			} else {
				return true;
			}
		}else{
			return false;
		}		
	}
}
