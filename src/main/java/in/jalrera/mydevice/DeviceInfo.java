/*
 * Builds the device summary screen. onCreateView inflates the fragment layout, titles the
 * activity's action bar, binds twenty text views, requests an ad in the activity's banner, and
 * fills each view once from DeviceDetails. Values are read only when the view is created, so the
 * screen shows a snapshot until the fragment is replaced or re-created.
 */
package in.jalrera.mydevice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DeviceInfo extends Fragment {

    /**
     * Root of the inflated layout, kept so onCreateView can return it after all the lookups.
     */
    View view;
    private TextView devicetype;
    private TextView deviceinch;
    private TextView macaddress;
    private TextView ipv6;
    private TextView ipv4;
    private TextView locale;
    private TextView devicecurrentdatetime;
    private TextView devicecurrentyear;
    private TextView timezone;
    private TextView devicelanguage;
    private TextView user;
    private TextView bootloader;
    private TextView screenresolution;
    private TextView serialno;
    private TextView androidid;
    private TextView hardware;
    private TextView board;
    private TextView model;
    private TextView brand;
    private TextView manufacturer;

    /**
     * The framework re-creates fragments through this public no-argument constructor, so any
     * arguments would have to go through setArguments instead.
     */
    public DeviceInfo() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container. The next line casts the
        // host to AppCompatActivity and assumes it has a support action bar set, as MainScreen
        // does with its toolbar; otherwise that line throws.
        view = inflater.inflate(R.layout.fragment_device_info, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.device);

        devicetype = (TextView) view.findViewById(R.id.device_type);
        deviceinch = (TextView) view.findViewById(R.id.device_inch);
        macaddress = (TextView) view.findViewById(R.id.mac_address);
        ipv6 = (TextView) view.findViewById(R.id.ipv6);
        ipv4 = (TextView) view.findViewById(R.id.ipv4);
        locale = (TextView) view.findViewById(R.id.locale);
        devicecurrentdatetime = (TextView) view.findViewById(R.id.device_current_date_time);
        devicecurrentyear = (TextView) view.findViewById(R.id.device_current_year);
        timezone = (TextView) view.findViewById(R.id.time_zone);
        devicelanguage = (TextView) view.findViewById(R.id.device_language);
        user = (TextView) view.findViewById(R.id.user);
        bootloader = (TextView) view.findViewById(R.id.bootloader);
        screenresolution = (TextView) view.findViewById(R.id.screen_resolution);
        serialno = (TextView) view.findViewById(R.id.serial_no);
        androidid = (TextView) view.findViewById(R.id.android_id);
        hardware = (TextView) view.findViewById(R.id.hardware);
        board = (TextView) view.findViewById(R.id.board);
        model = (TextView) view.findViewById(R.id.model);
        brand = (TextView) view.findViewById(R.id.brand);
        manufacturer = (TextView) view.findViewById(R.id.manufacturer);

        // The banner is looked up in the activity's layout, not in this fragment's view, so every
        // screen that loads an ad sends a new request to that same AdView.
        AdView mAdView = (AdView) getActivity().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        devicetype.setText(DeviceDetails.getDeviceInfo(getActivity(), Device.DEVICE_TYPE));
        deviceinch.setText(DeviceDetails.getDeviceInch(getActivity()));
        macaddress.setText(DeviceDetails.getDeviceInfo(getActivity(), Device.DEVICE_MAC_ADDRESS));
        ipv4.setText(DeviceDetails.getDeviceInfo(getActivity(), Device.DEVICE_IP_ADDRESS_IPV4));
        ipv6.setText(DeviceDetails.getDeviceInfo(getActivity(), Device.DEVICE_IP_ADDRESS_IPV6));
        locale.setText(DeviceDetails.getDeviceInfo(getActivity(), Device.DEVICE_LOCALE));
        // The pattern gives an abbreviated weekday and month, the day without padding and a
        // four-digit year, always with English names whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d yyyy", Locale.ENGLISH);
        // The current date arrives as a string of epoch milliseconds. Long.parseLong turns it into
        // a long and throws NumberFormatException if it is not a plain decimal number, and this
        // method has no catch. java.sql.Date extends java.util.Date, so the formatter accepts it.
        String str = sdf.format(new Date(Long.parseLong(DeviceDetails.getDeviceInfo(getActivity(), Device.DEVICE_CURRENT_DATE_TIME))));
        devicecurrentdatetime.setText(str);
        devicecurrentyear.setText(DeviceDetails.getDeviceInfo(getActivity(), Device.DEVICE_CURRENT_YEAR));
        timezone.setText(DeviceDetails.getDeviceInfo(getActivity(), Device.DEVICE_TIME_ZONE));
        devicelanguage.setText(DeviceDetails.getDeviceInfo(getActivity(), Device.DEVICE_LANGUAGE));
        user.setText(DeviceDetails.getUser());
        bootloader.setText(DeviceDetails.getBootLoader());
        screenresolution.setText(DeviceDetails.getScreenResolution(getActivity()));
        serialno.setText(DeviceDetails.getSerialNo());
        androidid.setText(DeviceDetails.getAndroidId());
        hardware.setText(DeviceDetails.getHardware());
        board.setText(DeviceDetails.getBoard());
        model.setText(DeviceDetails.getModel());
        brand.setText(DeviceDetails.getBrand());
        manufacturer.setText(DeviceDetails.getManufacturer());

        return view;
    }
}
