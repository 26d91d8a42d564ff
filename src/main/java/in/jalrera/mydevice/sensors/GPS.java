/*
 * Shows the GPS sensor page. onCreateView reads the unit preference and shows whether the GPS
 * provider is enabled. If fine location is granted, it also shows the last known fix. onResume
 * registers this fragment as a location listener, and onPause unregisters it. Each update goes
 * through onLocationChanged, which writes five text fields in the chosen unit. The provider status
 * is read only at view creation, because the three provider callbacks do nothing.
 */
package in.jalrera.mydevice.sensors;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.jalrera.mydevice.R;

/**
 * Shows the GPS provider's status and its latest location, in the location unit chosen in the
 * default shared preferences.
 */
public class GPS extends Fragment implements LocationListener {

    View view;
    private TextView status, latitude, longitude, altitude, accuracy, speed;
    private LocationManager locationManager;
    /**
     * Read once per view creation, so a changed preference shows the next time the view is built.
     */
    private String unit;

    public GPS() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_gps, container, false);
        // Any failure during setup is logged, and the inflated view is still returned, with
        // whatever was set up before the failure.
        try {
            status = (TextView) view.findViewById(R.id.sensor_name);
            latitude = (TextView) view.findViewById(R.id.latitude);
            longitude = (TextView) view.findViewById(R.id.longitude);
            altitude = (TextView) view.findViewById(R.id.altitude);
            accuracy = (TextView) view.findViewById(R.id.accuracy);
            speed = (TextView) view.findViewById(R.id.speed);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // An unset preference means degrees; any value other than the DMS constant is also
            // shown as decimal degrees.
            unit = prefs.getString(Utils.LOCATION_PREFERENCE, Utils.UNIT_LOCATION_DEGREE);

            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Reflects the provider at this moment only; turning GPS on or off later does not
            // change this text.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                status.setText("Enabled");
                status.setTextColor(Color.GREEN);
            } else {
                status.setText("Disabled");
                status.setTextColor(Color.RED);
            }

            // Without the permission this only asks for it, and the page keeps the status alone.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // The answer comes back to this fragment under request code 103. Nothing here
                // reacts to it directly; the permission check in onResume starts updates
                // afterwards.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 103);
            } else {
                // No fix yet gives null, and the fields stay empty until the first update.
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    // unit is already set at this point, which onLocationChanged needs.
                    onLocationChanged(location);
                }
            }
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
        return view;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Checked again here, so updates start once the permission is granted.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                // Asks for updates at most about once a second (1000 ms) with no minimum distance
                // (0 m), delivered to onLocationChanged.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
            }
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }

    @Override
    public void onPause() {
        try {
            // Stopping updates while paused keeps the listener from writing to the views while the
            // page is not shown.
            locationManager.removeUpdates(this);
            super.onPause();
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Degrees are shown as decimals; DMS goes through Location.convert, e.g. 12:58:17.0.
        if (unit.equals(Utils.UNIT_LOCATION_DMS)) {
            latitude.setText(Location.convert(location.getLatitude(), Location.FORMAT_SECONDS));
            longitude.setText(Location.convert(location.getLongitude(), Location.FORMAT_SECONDS));
        } else {
            // The raw double followed by a degree sign, e.g. "12.9716°".
            latitude.setText(String.valueOf(location.getLatitude()) + "\u00B0");
            longitude.setText(String.valueOf(location.getLongitude()) + "\u00B0");
        }
        // A fix without altitude reports 0.0, shown as "0.0 m".
        altitude.setText(String.valueOf(location.getAltitude()) + " m");
        accuracy.setText(String.valueOf(location.getAccuracy()) + " m");
        speed.setText(String.valueOf(location.getSpeed()) + " m/s");
    }

    /**
     * Status changes are ignored, and the status text stays as set at creation.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
