/*
 * app_launched runs once per MainScreen creation. It keeps a launch counter and the first-launch
 * time in default shared preferences. On even launches it loads an interstitial ad and shows it as
 * soon as it loads. It opens the rating dialog once there have been at least ten launches and a
 * day has passed, unless the user chose not to be asked again. Exceptions are logged rather than
 * thrown.
 */
package in.jalrera.mydevice;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Rateus {

    SharedPreferences pref;
    Context activity;
    /**
     * Both thresholds, days since the first launch and number of launches, must be met before the
     * rating dialog appears.
     */
    private static final int DAYS_UNTIL_PROMPT = 1;
    private static final int LAUNCHES_UNTIL_PROMPT = 10;
    private InterstitialAd mInterstitialAd;

    public void app_launched(final Context context) {
        try {
            activity = context;
            pref = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = pref.edit();
            long launch_count = pref.getLong("launch_count", 0);
            launch_count++;
            // Committed at once so the count is saved even when the opt-out check below returns
            // early.
            editor.putLong("launch_count", launch_count).commit();
            mInterstitialAd = new InterstitialAd(activity);
            mInterstitialAd.setAdUnitId(context.getString(R.string.Interstitial));
            // The ad loads only on even counts: launches 2, 4, 6 and so on.
            if (launch_count % 2 == 0) {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                    }
                });
            }
            Long date_firstLaunch = pref.getLong("date_firstlaunch", 0);
            // 0 means no first-launch time has been stored yet.
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
            }
            if (pref.getBoolean("dontshowagain", false)) {
                return;
            }
            if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
                // One day is 1 × 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in int before
                // being added to the long. The rate button does not set the opt-out flag, so the
                // dialog returns on every later launch until the other button is pressed.
                if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                    showRateDialog(activity, editor);
                }
            }
            editor.commit();
        } catch (Exception e) {
            Log.e("rateus", "launch", e);
        }
    }

    public static void showRateDialog(final Context activity, final SharedPreferences.Editor editor) {
        final Dialog dg = new Dialog(activity);
        dg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dg.setContentView(R.layout.rateit);
        dg.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Button rate_us = (Button) dg.findViewById(R.id.rate_it_now);
        Button dnt_show = (Button) dg.findViewById(R.id.dnt_show);
        rate_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // No app store on the device.
                    Log.e("rateus", "rate", e);
                }
                dg.dismiss();
            }
        });
        dnt_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button stores the opt-out flag, using the editor that app_launched
                // passed in.
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dg.dismiss();
            }
        });
        dg.show();
    }
}
