/*
 * Shows the device's battery state on one screen. onCreateView inflates the layout, loads the ad
 * banner in the host activity, looks up the text views and the circular progress, and registers
 * battery_broadcast for the battery changed, low and okay broadcasts. Each delivery reads the
 * battery extras, converts them to display units and writes them into the views. animate sweeps
 * the circle up from 0 only once per resume, gated by the viewed flag that onResume clears. The
 * receiver stays registered on the activity until onDestroy removes it.
 */
package in.jalrera.mydevice;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.CircleProgress;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class BatteryInfo extends Fragment {


    private TextView batterylevel;
    private TextView power_source;
    private TextView batteryStatus;
    private TextView batteryTypeMain;
    private TextView batteryhealth;
    private TextView batteryT;
    private TextView batteryV;
    private TextView batteryType;
    CircleProgress cp;
    /**
     * Last EXTRA_STATUS value read. It is compared against the BatteryManager status constants to
     * choose the status text and the circle's charging prefix.
     */
    int deviceStatus;
    View view;
    /**
     * Gates animate so the sweep from 0 runs only on the first battery update after each onResume.
     * Later updates set the progress directly, with no animation.
     */
    private boolean viewed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_battery_info, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.battery);
        IntentFilter battery_filter = new IntentFilter();
        battery_filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        battery_filter.addAction(Intent.ACTION_BATTERY_LOW);
        battery_filter.addAction(Intent.ACTION_BATTERY_OKAY);

        // The ad banner is part of the host activity's layout, not this fragment's view, so it is
        // found through getActivity().
        AdView mAdView = (AdView) getActivity().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        batteryStatus = (TextView) view.findViewById(R.id.battery_status);
        batteryV = (TextView) view.findViewById(R.id.battery_voltage);
        batteryT = (TextView) view.findViewById(R.id.battery_temperature);
        power_source = (TextView) view.findViewById(R.id.power_source);
        batteryType = (TextView) view.findViewById(R.id.battery_type);
        batterylevel = (TextView) view.findViewById(R.id.battery_level);
        batteryTypeMain = (TextView) view.findViewById(R.id.battery_type_main);
        batteryhealth = (TextView) view.findViewById(R.id.battery_health);
        cp = (CircleProgress) view.findViewById(R.id.battery_percentage);
        // ACTION_BATTERY_CHANGED is sticky, so the current state may be delivered during
        // registration itself; the views are looked up above for that. Unregistered in onDestroy.
        getActivity().registerReceiver(battery_broadcast, battery_filter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag lets the next battery delivery replay the fill animation when the
        // screen comes back into view.
        viewed = false;
    }

    /**
     * Resolves a color resource through ContextCompat from API 23 (M) upward, and through
     * Resources below that.
     */
    public int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * Kept in a field so the instance that onCreateView registers is the same one that onDestroy
     * unregisters.
     */
    private BroadcastReceiver battery_broadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Low and okay broadcasts also reach this receiver. They carry no battery extras, so
            // for them the current state is read from the sticky battery broadcast.
            if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
                intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // Missing extras fall back to -1.
            deviceStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Integer percentage of level within scale. For example, level 45 with scale 50 gives
            // 4500 / 50 = 90. Integer division truncates, so level 199 with scale 1000 gives 19.
            int percent = ((level * 100) / scale);
            // Below 20 percent the ring's filled part turns red. At 20 and above it uses the app's
            // progress color.
            if (percent < 20) {
                cp.setFinishedColor(Color.RED);

            } else {
                cp.setFinishedColor(getColor(getActivity(), R.color.progress_color));
            }
            Log.e("battery", String.valueOf(percent));
            // setProgress shows the new value at once. animate then replays it from 0 only while
            // viewed is still false.
            cp.setProgress(percent);
            batterylevel.setText(String.valueOf(percent) + " % ");
            animate(percent);
            batteryType.setText(intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));
            batteryTypeMain.setText(intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            power_source.setText(getPlugTypeString(plugged));
            // EXTRA_VOLTAGE is in millivolts, so 3850 becomes 3.85 V. A missing extra defaults to
            // 0 and shows 0.0 V.
            int batteryvoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            float voltage = batteryvoltage / 1000.0f;
            int batterytemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            batteryV.setText(String.valueOf(voltage) + " V");
            // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 312 shows as 31.2 ℃. The
            // float cast keeps the decimal digit.
            batteryT.setText(String.valueOf((float) batterytemperature / 10) + " ℃");
            batteryhealth.setText(getHealthString(health));
            // Only the charging and discharging cases change the prefix, so full, unknown and not
            // charging keep whatever prefix the previous update set. A status outside these five
            // leaves the status text as it was.
            if (deviceStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                cp.setPrefixText("⚡ ");
                batteryStatus.setText("Charging");
            }
            if (deviceStatus == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                cp.setPrefixText("");
                batteryStatus.setText("Discharging");
            }
            if (deviceStatus == BatteryManager.BATTERY_STATUS_FULL) {
                batteryStatus.setText("Full");
            }
            if (deviceStatus == BatteryManager.BATTERY_STATUS_UNKNOWN) {
                batteryStatus.setText("Unknown");
            }
            if (deviceStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                batteryStatus.setText("Not Charging");
            }
        }

    };

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy(), while the fragment is still attached and getActivity()
        // returns the activity the receiver was registered on.
        getActivity().unregisterReceiver(battery_broadcast);
        super.onDestroy();
    }

    /**
     * Maps EXTRA_PLUGGED to a label. 0 (on battery), the -1 default and any value other than the
     * three cases all give "Not Connected".
     */
    private String getPlugTypeString(int plugged) {
        String plugType = "Not Connected";
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                plugType = "AC";
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                plugType = "USB";
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                plugType = "Wireless";
                break;
        }

        return plugType;
    }

    /**
     * Returns the health label and also sets batteryhealth's text color: red for failure, dead,
     * over voltage and overheat, green for good. Any other value, including the 0 default from
     * onReceive, returns "Unknown" and leaves the previous color.
     */
    private String getHealthString(int healthvalue) {

        String healthString = "Unknown";

        switch (healthvalue) {
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                batteryhealth.setTextColor(Color.parseColor("#FF0000"));
                healthString = "Failure";
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                batteryhealth.setTextColor(Color.parseColor("#FF0000"));
                healthString = "Dead";
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                batteryhealth.setTextColor(Color.parseColor("#76FF03"));
                healthString = "Good";
                break;

            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                batteryhealth.setTextColor(Color.parseColor("#FF0000"));
                healthString = "Over Voltage";
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                batteryhealth.setTextColor(Color.parseColor("#FF0000"));
                healthString = "Over Heat";
                break;
        }
        return healthString;
    }

    /**
     * Builds a 500 ms decelerating animator that drives the circle's progress property from 0 up
     * to val. A new animator is created on every call, but it is started only when viewed was
     * false, and viewed is then set to true.
     */
    public void animate(int val) {
        ObjectAnimator anim = ObjectAnimator.ofInt(cp,
                "progress", 0, val);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500);
        if (!viewed) {
            viewed = true;
            anim.start();
        }

    }
}
