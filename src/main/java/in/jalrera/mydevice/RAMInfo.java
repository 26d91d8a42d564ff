/*
 * Shows memory use. onCreateView reads total and available memory from ActivityManager, writes all
 * three sizes as text, and sets the arc gauge to the used percentage, animating it up from zero.
 * The gauge turns red at 96 percent or more. formatSize turns byte counts into readable units.
 */
package in.jalrera.mydevice;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;

public class RAMInfo extends Fragment {

    View view;
    private ArcProgress ramusage;
    private TextView ramfree;
    private TextView ramused;
    private TextView ramtotal;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_raminfo, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.ram);

        ramfree = (TextView) view.findViewById(R.id.ram_free);
        ramused = (TextView) view.findViewById(R.id.ram_used);
        ramtotal = (TextView) view.findViewById(R.id.ram_total);
        ramusage = (ArcProgress) view.findViewById(R.id.ram_usage);

        AdView mAdView = (AdView) getActivity().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long available = mi.availMem;
        long total = mi.totalMem;
        // Used memory is derived as total minus available, so the three shown figures add up.
        long used = total - available;

        ramtotal.setText(formatSize(total));
        ramused.setText(formatSize(used));
        ramfree.setText(formatSize(available));
        // Integer percentage, truncated. Total 4,000,000,000 and available 1,000,000,000 give used
        // 3,000,000,000; times 100, divided by total, that is 75. Total must be nonzero.
        int progress_value = (int) ((used * 100) / total);
        Log.e("percentage", String.valueOf(progress_value));
        if (progress_value >= 96) {
            ramusage.setFinishedStrokeColor(Color.RED);
        } else
            ramusage.setFinishedStrokeColor(getColor(getActivity(), R.color.progress_color));
        ramusage.setProgress(progress_value);
        // setProgress above sets the final value at once; this animation then runs the same
        // property from 0 back up to it over 500 ms.
        animate(progress_value);

        return view;
    }

    public static String formatSize(long size) {
        // Zero or negative sizes print "0" with no unit.
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        // Picks the 1024-based unit. For 1536 bytes, log10(1536)/log10(1024) is about 1.06,
        // truncated to 1, so 1536/1024 prints "1.5 kB". The units array covers indexes 0 to 4.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.##").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    @SuppressWarnings("deprecation")
    public int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    public void animate(int val) {
        ObjectAnimator anim = ObjectAnimator.ofInt(ramusage, "progress", 0, val);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500);
        anim.start();
    }
}
