/*
 * Shows the device's sensors as swipeable tabs. onCreateView takes a parcelled list of SensorData
 * from the fragment arguments, stores it in the static sensors list, and gives a pager adapter to
 * a ViewPager that is linked to a TabLayout. The adapter takes the tab count and titles from that
 * list and picks a page for each position: WiFi and GPS for the first two, a dedicated sensor
 * fragment for each known sensor type, and Default otherwise. Default reads the same static list
 * by the index passed in its arguments, so the list must be set before any page is built.
 */
package in.jalrera.mydevice;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import in.jalrera.mydevice.sensors.Accelerometer;
import in.jalrera.mydevice.sensors.AmbientTemperature;
import in.jalrera.mydevice.sensors.GPS;
import in.jalrera.mydevice.sensors.GameRotationVector;
import in.jalrera.mydevice.sensors.Gravity;
import in.jalrera.mydevice.sensors.Gyroscope;
import in.jalrera.mydevice.sensors.GyroscopeUncalibrated;
import in.jalrera.mydevice.sensors.Humidity;
import in.jalrera.mydevice.sensors.Light;
import in.jalrera.mydevice.sensors.LinearAcceleration;
import in.jalrera.mydevice.sensors.MagneticField;
import in.jalrera.mydevice.sensors.MagneticFieldUncalibrated;
import in.jalrera.mydevice.sensors.Orientation;
import in.jalrera.mydevice.sensors.Pressure;
import in.jalrera.mydevice.sensors.Proximity;
import in.jalrera.mydevice.sensors.RotationVector;
import in.jalrera.mydevice.sensors.Step;
import in.jalrera.mydevice.sensors.Temperature;
import in.jalrera.mydevice.sensors.WiFi;

import java.util.ArrayList;

public class SensorsInfo extends Fragment {

    View view;
    ActionBar actionBar;

    /**
     * Static so the nested Default fragment can read entries by index; each onCreateView replaces
     * it with the arguments' list, and every adapter position is an index into it.
     */
    static ArrayList<SensorData> sensors = new ArrayList<>();
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching because the framework adds the returned view itself; the cast
        // on the next line needs an AppCompatActivity host, otherwise a ClassCastException ends
        // creation.
        view = inflater.inflate(R.layout.fragment_sensors_info, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.sensors);
        //adview

        AdView mAdView = (AdView) getActivity().findViewById(R.id.adView);
        // The AdView is found in the host activity's layout rather than this fragment's, so it
        // sits outside the pager and gets a fresh request each time this view is created.
        final AdRequest ad = new AdRequest.Builder().build();
        mAdView.loadAd(ad);

        // Requires arguments holding a parcelable list under "sensor", and missing arguments throw
        // here. The list must be assigned before the adapter is built, because the adapter reads
        // it for count and titles.
        sensors = getArguments().getParcelableArrayList("sensor");
        // Set up the ViewPager with the sections adapter.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        // Pages are child fragments of this fragment, via getChildFragmentManager above, so they
        // are owned and restored with it rather than by the activity.
        mViewPager = (ViewPager) view.findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        return view;
    }

    /**
     * Non-static inner class that reads the static sensors list on every call, so count, titles
     * and page types follow whatever list is current.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only the first time a position is needed and keeps the
         * fragment afterwards. Positions 0 and 1 give WiFi and GPS whatever the list holds there;
         * from 2 on, the type stored at that index picks the page, for example an entry with
         * Sensor.TYPE_LIGHT at index 4 yields a Light page.
         */
        @Override
        public Fragment getItem(int id) {
            Fragment f = null;
            if (id == 0) {
                f = new WiFi();
            } else if (id == 1) {
                f = new GPS();
            } else {
                switch (sensors.get(id).getSensorno()) {
                    case Sensor.TYPE_ACCELEROMETER:
                        f = new Accelerometer();
                        break;
                    case Sensor.TYPE_GYROSCOPE:
                        f = new Gyroscope();
                        break;
                    case Sensor.TYPE_LIGHT:
                        f = new Light();
                        break;
                    case Sensor.TYPE_MAGNETIC_FIELD:
                        f = new MagneticField();
                        break;
                    case Sensor.TYPE_ORIENTATION:
                        f = new Orientation();
                        break;
                    case Sensor.TYPE_PRESSURE:
                        f = new Pressure();
                        break;
                    case Sensor.TYPE_TEMPERATURE:
                        f = new Temperature();
                        break;
                    case Sensor.TYPE_PROXIMITY:
                        f = new Proximity();
                        break;
                    case Sensor.TYPE_GRAVITY:
                        f = new Gravity();
                        break;
                    case Sensor.TYPE_LINEAR_ACCELERATION:
                        f = new LinearAcceleration();
                        break;
                    case Sensor.TYPE_ROTATION_VECTOR:
                        f = new RotationVector();
                        break;
                    case Sensor.TYPE_RELATIVE_HUMIDITY:
                        f = new Humidity();
                        break;
                    case Sensor.TYPE_AMBIENT_TEMPERATURE:
                        f = new AmbientTemperature();
                        break;
                    case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
                        f = new MagneticFieldUncalibrated();
                        break;
                    case Sensor.TYPE_GAME_ROTATION_VECTOR:
                        f = new GameRotationVector();
                        break;
                    case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
                        f = new GyroscopeUncalibrated();
                        break;
                    case Sensor.TYPE_STEP_COUNTER:
                        f = new Step();
                        break;
                    // Types without a dedicated page, such as a step detector or heart rate
                    // sensor, fall back to Default, which receives the list index under "type",
                    // not the sensor type.
                    default:
                        Default d = new Default();
                        f = d;
                        Bundle args = new Bundle();
                        args.putInt("type", id);
                        d.setArguments(args);
                        break;
                }
            }
            return f;
        }

        /**
         * One tab per list entry, so entries 0 and 1 also supply the titles of the WiFi and GPS
         * tabs.
         */
        @Override
        public int getCount() {
            return sensors.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return sensors.get(position).getName();
        }
    }

    /**
     * Carries a display name and an android.hardware.Sensor type constant through a Bundle into
     * this fragment.
     */
    static public class SensorData implements Parcelable {
        String name;
        int sensorno;

        public SensorData(String name, int sensorno) {
            this.name = name;
            this.sensorno = sensorno;
        }

        public String getName() {
            return name;
        }

        public int getSensorno() {
            return sensorno;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes name, then type; the Parcel constructor below must read in this same order or the
         * fields come back mismatched.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeInt(this.sensorno);
        }

        protected SensorData(Parcel in) {
            this.name = in.readString();
            this.sensorno = in.readInt();
        }

        /**
         * Used by Parcel to rebuild instances, for example when getParcelableArrayList unpacks the
         * arguments list.
         */
        public static final Parcelable.Creator<SensorData> CREATOR = new Parcelable.Creator<SensorData>() {
            @Override
            public SensorData createFromParcel(Parcel source) {
                return new SensorData(source);
            }

            @Override
            public SensorData[] newArray(int size) {
                return new SensorData[size];
            }
        };
    }

    /**
     * Fallback page that shows the static properties of one sensor. It takes the list entry at the
     * index in its arguments and asks SensorManager for the default sensor of that entry's type.
     */
    public static class Default extends Fragment {
        View view;
        private Sensor sensor;
        private TextView power;
        private TextView minimumdelay;
        private TextView resolution;
        private TextView type;
        private TextView version;
        private TextView maximumrange;
        private TextView vendor;
        private TextView sensor_name;
        private TextView name;
        int position;
        protected static int N_GRAPIC_VALUES = 100;
        protected static int MILISECONDS_DELAY = 90;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            view = inflater.inflate(R.layout.fragment_default, container, false);
            // Everything below runs inside one catch-all. If "type" is absent, the index is out of
            // range, or getDefaultSensor returns null because the device lacks that type, the
            // error is logged and the fields not yet set keep the layout's own text.
            try {


                sensor_name = (TextView) view.findViewById(R.id.sensor_name);
                version = (TextView) view.findViewById(R.id.version);
                type = (TextView) view.findViewById(R.id.type);
                resolution = (TextView) view.findViewById(R.id.resolution);
                minimumdelay = (TextView) view.findViewById(R.id.minimum_delay);
                maximumrange = (TextView) view.findViewById(R.id.maximum_range);
                power = (TextView) view.findViewById(R.id.power);
                vendor = (TextView) view.findViewById(R.id.vendor);
                name = (TextView) view.findViewById(R.id.name);

                // This value is the list index set by SectionsPagerAdapter.getItem, not a sensor
                // type, despite the key.
                position = getArguments().getInt("type");
                Log.e("Id", String.valueOf(position));
                //get sensor from array

                SensorData s = sensors.get(position);
                SensorManager sm = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
                // Only the default sensor of the type is shown, so a device with several sensors
                // of one type shows just one of them here.
                sensor = sm.getDefaultSensor(s.getSensorno());

                //set values

                sensor_name.setText(sensor.getName());
                version.setText(String.valueOf(sensor.getVersion()));
                type.setText(String.valueOf(sensor.getType()));
                resolution.setText(String.valueOf(sensor.getResolution()));
                // getMinDelay is reported in microseconds and getPower in milliamperes, hence the
                // suffixes.
                minimumdelay.setText(String.valueOf(sensor.getMinDelay()) + " \u00B5s");
                maximumrange.setText(String.valueOf(sensor.getMaximumRange()));
                power.setText(String.valueOf(sensor.getPower()) + " mA");
                vendor.setText(sensor.getVendor());
                name.setText(sensor.getName());
            } catch (Exception e) {
                // The tag and message are the class and method of the top stack frame; the
                // exception is attached for the full trace.
                Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
            }
            return view;
        }
    }
}
