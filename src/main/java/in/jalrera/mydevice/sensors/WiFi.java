/*
 * Shows the current Wi-Fi connection details in a fragment and refreshes them whenever the Wi-Fi
 * enabled state changes. The inflated view, the hosting activity and the text views are kept in
 * static fields so the static collect_details can run both from onCreateView and from the nested
 * WiFiState receiver. That means onCreateView must run first to set view and activity. The
 * receiver is registered in onResume and unregistered in onPause, and failures are logged rather
 * than thrown.
 */
package in.jalrera.mydevice.sensors;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.jalrera.mydevice.R;

public class WiFi extends Fragment {

	/**
	 * Non-null exactly while the receiver is registered; the null checks keep it from being
	 * registered or unregistered twice.
	 */
	WiFiState wiFiState = null;
	static WifiManager mWifiManager;
	static WifiInfo connInfo;
	private static TextView bssid, frequency, ip, linkspeed, rssi, mac, networkid, ssid, status;
	static Activity activity;
	static View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_wi_fi, container, false);
		try {
			activity = getActivity();
			collect_details();
		} catch (Exception e) {
			// The log tag and message come from the top stack frame, meaning the class and method
			// that threw.
			Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
		}
		return view;
	}

	@Override
	public void onResume() {
		try {
			super.onResume();

			if (wiFiState == null) {

				wiFiState = new WiFiState();
				IntentFilter intentFilter = new IntentFilter();
				// Fires when Wi-Fi is turned on or off, not on signal or network changes, so the
				// RSSI and link speed shown stay as of the last update.
				intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
				getActivity().registerReceiver(wiFiState, intentFilter);
			}
		} catch (Exception e) {
			Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
		}
	}

	@Override
	public void onPause() {
		try {
			if (wiFiState != null) {

				// Unregistering before super.onPause stops the receiver from updating views while
				// the fragment is not in front.
				getActivity().unregisterReceiver(wiFiState);
				wiFiState = null;
			}
			super.onPause();
		} catch (Exception e) {
			Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
		}
	}

	/**
	 * Looks up the views on each call because the static view may have been replaced by a newer
	 * inflation, then fills every field from one WifiInfo snapshot taken through the application
	 * context's WifiManager.
	 */
	public static void collect_details() {
		try {
			rssi = (TextView) view.findViewById(R.id.rssi);
			ssid = (TextView) view.findViewById(R.id.ssid);
			networkid = (TextView) view.findViewById(R.id.network_id);
			mac = (TextView) view.findViewById(R.id.mac);
			linkspeed = (TextView) view.findViewById(R.id.link_speed);
			ip = (TextView) view.findViewById(R.id.ip);
			frequency = (TextView) view.findViewById(R.id.frequency);
			bssid = (TextView) view.findViewById(R.id.bssid);
			status = (TextView) view.findViewById(R.id.sensor_name);

			mWifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			connInfo = mWifiManager.getConnectionInfo();

			if (mWifiManager.isWifiEnabled()) {
				status.setText("Enabled");
				status.setTextColor(Color.GREEN);
			} else {
				status.setText("Disabled");
				status.setTextColor(Color.RED);
			}

			bssid.setText(connInfo.getBSSID());
			// getFrequency exists only from API 21, so older devices show a dash.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				frequency.setText(String.valueOf(connInfo.getFrequency()) + " MHz");
			} else
				frequency.setText("-");

			// The IP address is packed little-endian, lowest byte first
			int ipAddress = connInfo.getIpAddress();
			// Each byte is masked after shifting, so 0x0101A8C0 prints as 192.168.1.1.
			ip.setText(String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff)));
			linkspeed.setText(String.valueOf(connInfo.getLinkSpeed()) + " Mbps");
			mac.setText(connInfo.getMacAddress());
			networkid.setText(String.valueOf(connInfo.getNetworkId()));
			ssid.setText(connInfo.getSSID());
			rssi.setText(String.valueOf(connInfo.getRssi()) + " dBm");
		} catch (Exception e) {
			Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
		}
	}

	public static class WiFiState extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs against the statically held view and activity, so it updates whichever fragment
			// view was created last.
			collect_details();
		}
	}

}
