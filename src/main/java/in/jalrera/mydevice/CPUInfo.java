/*
 * Fills the CPU screen: onCreateView inflates the layout, titles the host's action bar, starts an
 * ad request on the activity's ad view and then writes four values into the text views. The
 * processor name and the maximum clock come from reading kernel files under /proc and /sys. The
 * core count comes from the runtime and the ABI list from Build. Neither reader throws: a failed
 * read is logged and replaced by a fallback, so the screen always gets text.
 */
package in.jalrera.mydevice;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Fragment showing the processor name, core count, supported ABIs and the maximum clock of cpu0.
 */
public class CPUInfo extends Fragment {

    /**
     * Holds the inflated layout; the four text views below are looked up from it and filled once
     * per onCreateView.
     */
    View view;
    private TextView processor;
    private TextView cores;
    private TextView abis;
    private TextView maxfrequency;

    public CPUInfo() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_cpu_info, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.cpu);

        processor = (TextView) view.findViewById(R.id.cpu_processor);
        cores = (TextView) view.findViewById(R.id.cpu_cores);
        abis = (TextView) view.findViewById(R.id.cpu_abis);
        maxfrequency = (TextView) view.findViewById(R.id.cpu_max_frequency);

        // The ad view belongs to the hosting activity's layout, not to this fragment's view, so it
        // is looked up on getActivity(). The host must also be an AppCompatActivity with a support
        // action bar, given the cast above.
        AdView mAdView = (AdView) getActivity().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        processor.setText(getProcessorName());
        // Counts the processors available to the VM at this moment, which on some devices can be
        // fewer than the cores physically present.
        cores.setText(String.valueOf(Runtime.getRuntime().availableProcessors()));
        // Lists every ABI the device supports, most preferred first, joined with comma and space,
        // e.g. "arm64-v8a, armeabi-v7a, armeabi".
        abis.setText(TextUtils.join(", ", Build.SUPPORTED_ABIS));
        maxfrequency.setText(getMaxFrequency());

        return view;
    }

    /**
     * A "Hardware" line of /proc/cpuinfo wins; otherwise the first "model name" or "Processor"
     * line; otherwise Build.HARDWARE.
     */
    private String getProcessorName() {
        // Stays null until a matching key is seen, which is what lets the first "model name" or
        // "Processor" line be taken and later ones ignored.
        String name = null;
        try {
            BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = br.readLine()) != null) {
                // Lines without a colon, such as the blank lines between per-core blocks, are
                // skipped.
                int i = line.indexOf(':');
                if (i < 0) continue;
                String key = line.substring(0, i).trim();
                // A "Hardware" line always overwrites, even after another key has set the name.
                // "model name" and "Processor" only fill an empty name. So a file with "Processor
                // : X" followed by "Hardware : Y" yields Y, and the reverse order yields Y too.
                if (key.equals("Hardware") || (name == null && (key.equals("model name") || key.equals("Processor")))) {
                    name = line.substring(i + 1).trim();
                }
            }
            br.close();
        } catch (IOException e) {
            // The log tag is the class and the message the method of the frame that threw.
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
        // An unreadable file and a file without any of the three keys both fall back to the
        // board's hardware name.
        return name != null ? name : Build.HARDWARE;
    }

    /**
     * The file holds kHz, so 2,400,000 gives "2400 MHz". "-" when it cannot be read.
     */
    private String getMaxFrequency() {
        // Catching Exception rather than IOException also turns an empty file (null line, so trim
        // throws) and a non-numeric value into "-".
        try {
            BufferedReader br = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            String khz = br.readLine();
            br.close();
            // Integer division truncates, so 1,804,800 kHz shows as "1804 MHz".
            return (Long.parseLong(khz.trim()) / 1000) + " MHz";
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
        return "-";
    }
}
