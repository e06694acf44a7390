package org.calribex.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the registered listener the type name of the active network whenever connectivity
 * changes ("" when there is none).
 */
public class CheckNetworkStatus extends BroadcastReceiver {

	public interface ConnectionChangeListener {
		void onConnectionChangeListener(String currentNetwork);
	}

	public static ConnectionChangeListener connectionChangeListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (connectionChangeListener != null)
			connectionChangeListener.onConnectionChangeListener(getNetworkType(context));
	}

	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() ? info.getTypeName() : "";
	}
}
