/*
 * Shows operating system details. onCreateView inflates the layout, titles the action bar,
 * requests a banner ad and fills seven text views. The values come from android.os.Build, the
 * kernel version property, and two helpers: one reformats the security patch date and one turns
 * the API level into a release name. The whole body sits in one try block, so any exception is
 * logged and the view is returned with whatever was filled before it. If inflation itself fails,
 * the returned view is whatever the field already held.
 */
package in.jalrera.mydevice;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OSInfo extends Fragment {

    View view;
    private TextView securitypatchlevel;
    private TextView kernelversion;
    private TextView fingerprint;
    private TextView buildid;
    private TextView apilevel;
    private TextView osversion;
    private TextView osversionname;

    /**
     * The framework re-creates fragments through this public no-argument constructor.
     */
    public OSInfo() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            view = inflater.inflate(R.layout.fragment_osinfo, container, false);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.os);

            AdView mAdView = (AdView) getActivity().findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            securitypatchlevel = (TextView) view.findViewById(R.id.security_path_level);
            kernelversion = (TextView) view.findViewById(R.id.kernel_version);
            fingerprint = (TextView) view.findViewById(R.id.fingerprint);
            buildid = (TextView) view.findViewById(R.id.build_id);
            apilevel = (TextView) view.findViewById(R.id.api_level);
            osversion = (TextView) view.findViewById(R.id.os_version);
            osversionname = (TextView) view.findViewById(R.id.os_version_name);

            // SECURITY_PATCH holds a "yyyy-MM-dd" string. getDate reformats it for display. The
            // field exists from API 23; below that the value stays empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                securitypatchlevel.setText(getDate(Build.VERSION.SECURITY_PATCH));
            // On Android the os.version system property holds the Linux kernel version string.
            kernelversion.setText(System.getProperty("os.version"));
            fingerprint.setText(Build.FINGERPRINT);
            // The build id view shows Build.DISPLAY, the display build string, not Build.ID.
            buildid.setText(Build.DISPLAY);
            // valueOf is needed because setText with an int would treat the number as a string
            // resource id.
            apilevel.setText(String.valueOf(Build.VERSION.SDK_INT));
            osversion.setText(Build.VERSION.RELEASE);
            osversionname.setText(getOsName(Build.VERSION.SDK_INT));
        } catch (Exception e) {
            // The tag and message are the class and method names of the top stack frame, where the
            // exception was thrown.
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
        return view;
    }

    /**
     * Parses a year-month-day string and rewrites it as abbreviated weekday, abbreviated month,
     * unpadded day and four-digit year, with English names. If parsing fails, the input string is
     * returned unchanged.
     */
    private String getDate(String date) {
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date d = df.parse(date);
            DateFormat df1 = new SimpleDateFormat("EEE, MMM d yyyy", Locale.ENGLISH);
            date = df1.format(d);
        } catch (ParseException e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
        return date;
    }

    /**
     * Maps an API level to its release code name, and several levels share one name: 24 and 25
     * both give "Nougat". Any level not listed, such as 0 or anything above 26, yields an empty
     * string, so the view shows blank.
     */
    private String getOsName(int i) {
        String str = "";
        switch (i) {
            case 1:
                str = "Android 1.0";
                break;
            case 2:
                str = "Petit Four";
                break;
            case 3:
                str = "Cupcake";
                break;
            case 4:
                str = "Donut";
                break;
            case 5:
                str = "Eclair";
                break;
            case 6:
                str = "Eclair";
                break;
            case 7:
                str = "Eclair";
                break;
            case 8:
                str = "Froyo";
                break;
            case 9:
                str = "Gingerbread";
                break;
            case 10:
                str = "Gingerbread";
                break;
            case 11:
                str = "Honeycomb";
                break;
            case 12:
                str = "Honeycomb";
                break;
            case 13:
                str = "Honeycomb";
                break;
            case 14:
                str = "Ice Cream Sandwich";
                break;
            case 15:
                str = "Ice Cream Sandwich";
                break;
            case 16:
                str = "Jelly Bean";
                break;
            case 17:
                str = "Jelly Bean";
                break;
            case 18:
                str = "Jelly Bean";
                break;
            case 19:
                str = "KitKat";
                break;
            case 20:
                str = "KitKat Watch";
                break;
            case 21:
                str = "Lollipop";
                break;
            case 22:
                str = "Lollipop";
                break;
            case 23:
                str = "Marshmallow";
                break;
            case 24:
                str = "Nougat";
                break;
            case 25:
                str = "Nougat";
                break;
            case 26:
                str = "Oreo";
                break;
        }
        return str;
    }

}
