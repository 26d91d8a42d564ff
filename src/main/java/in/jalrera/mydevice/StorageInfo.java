/*
 * Fills the storage screen once, in onCreateView. getSizes measures the data partition and the
 * external storage directory, and the six labels show total, used and free via RAMInfo.formatSize.
 * The internal used share sets the arc's colour and final value. It is then animated up to that
 * value.
 */
package in.jalrera.mydevice;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

/**
 * Fragment showing total, used and free internal and external storage, plus the internal used
 * share on an arc.
 */
public class StorageInfo extends Fragment {

    View view;
    /**
     * The arc whose "progress" property the animator drives by name.
     */
    private ArcProgress storageusage;
    private TextView internaltotal;
    private TextView internalused;
    private TextView internalfree;
    private TextView externaltotal;
    private TextView externalused;
    private TextView externalfree;

    public StorageInfo() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_storage_info, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.storage);

        storageusage = (ArcProgress) view.findViewById(R.id.storage_usage);
        internaltotal = (TextView) view.findViewById(R.id.internal_total);
        internalused = (TextView) view.findViewById(R.id.internal_used);
        internalfree = (TextView) view.findViewById(R.id.internal_free);
        externaltotal = (TextView) view.findViewById(R.id.external_total);
        externalused = (TextView) view.findViewById(R.id.external_used);
        externalfree = (TextView) view.findViewById(R.id.external_free);

        AdView mAdView = (AdView) getActivity().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Index 0 is the total and index 1 the free byte count of each file system.
        long[] internal = getSizes(Environment.getDataDirectory());
        long[] external = getSizes(Environment.getExternalStorageDirectory());
        internaltotal.setText(RAMInfo.formatSize(internal[0]));
        // Used is total minus bytes available to apps, so blocks reserved for the system count as
        // used; 32,000,000,000 total and 12,000,000,000 free show 20,000,000,000 used.
        internalused.setText(RAMInfo.formatSize(internal[0] - internal[1]));
        internalfree.setText(RAMInfo.formatSize(internal[1]));
        externaltotal.setText(RAMInfo.formatSize(external[0]));
        externalused.setText(RAMInfo.formatSize(external[0] - external[1]));
        externalfree.setText(RAMInfo.formatSize(external[1]));

        // As on the RAM screen: truncated percentage, red from 96, drawn up from 0 over 500 ms.
        int progress_value = (int) (((internal[0] - internal[1]) * 100) / internal[0]);
        if (progress_value >= 96) {
            storageusage.setFinishedStrokeColor(Color.RED);
        } else
            storageusage.setFinishedStrokeColor(ContextCompat.getColor(getActivity(), R.color.progress_color));
        // Setting the final value first and then animating from 0 leaves the arc at the right
        // value when the animation ends.
        storageusage.setProgress(progress_value);
        // ObjectAnimator finds the setter by name, so "progress" must match
        // ArcProgress.setProgress(int).
        ObjectAnimator anim = ObjectAnimator.ofInt(storageusage, "progress", 0, progress_value);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500);
        anim.start();

        return view;
    }

    /**
     * Total and free (available to apps) bytes of the file system holding the path.
     */
    private long[] getSizes(File path) {
        StatFs stat = new StatFs(path.getPath());
        // The long getters keep block count times block size from overflowing int, e.g. 7,812,500
        // blocks of 4096 bytes give 32,000,000,000.
        return new long[]{stat.getBlockCountLong() * stat.getBlockSizeLong(), stat.getAvailableBlocksLong() * stat.getBlockSizeLong()};
    }
}
