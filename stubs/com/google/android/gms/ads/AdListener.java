// Stand-in for the Google Mobile Ads SDK (not served by any registry here): no ad network calls it.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }
}
