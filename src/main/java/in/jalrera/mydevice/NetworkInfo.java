/*
 * Fills the network screen once, in onCreateView. It titles the action bar, loads an ad on the
 * activity's ad view and reads the active network from ConnectivityManager. It then reads the
 * operator name from TelephonyManager and the IPv4 address through DeviceDetails. Values are not
 * refreshed while the screen stays open.
 */
package in.jalrera.mydevice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Fragment showing the active network's type and state, the operator name and the IPv4 address.
 * This class's name hides android.net.NetworkInfo, which is therefore written in full.
 */
public class NetworkInfo extends Fragment {

    View view;
    private TextView networktype;
    private TextView networkconnected;
    private TextView networkoperator;
    private TextView networkipv4;

    public NetworkInfo() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_network_info, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.network);

        networktype = (TextView) view.findViewById(R.id.network_type);
        networkconnected = (TextView) view.findViewById(R.id.network_connected);
        networkoperator = (TextView) view.findViewById(R.id.network_operator);
        networkipv4 = (TextView) view.findViewById(R.id.network_ipv4);

        // The ad view sits in the hosting activity's layout, so it is found through getActivity().
        AdView mAdView = (AdView) getActivity().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no default network; both text views below then show the not-connected
        // values.
        android.net.NetworkInfo active = cm.getActiveNetworkInfo();
        // getTypeName gives a label such as "WIFI" or "MOBILE".
        networktype.setText(active == null ? "Not connected" : active.getTypeName());
        networkconnected.setText(active != null && active.isConnected() ? "Yes" : "No");
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // Empty when no operator is registered, e.g. without a SIM.
        networkoperator.setText(tm.getNetworkOperatorName());
        // Uses the first non-loopback IPv4 of any interface, so it is not tied to the active
        // network, and shows "Not Found" when there is none.
        networkipv4.setText(DeviceDetails.getDeviceInfo(getActivity(), Device.DEVICE_IP_ADDRESS_IPV4));

        return view;
    }
}
