/*
 * Stand-in for the ad SDK's interstitial, which no registry here serves: a load marks an ad as
 * ready, and show() of a ready ad uses it up and tells the listener that the ad closed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private static final String LOG_TAG = "InterstitialAd";

    private String adUnitId;

    private AdListener listener;

    private boolean loaded;

    public InterstitialAd(final Context context) {
    }

    public void setAdUnitId(final String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(final AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final AdRequest request) {
        Log.d(LOG_TAG, "loadAd " + adUnitId);
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        Log.d(LOG_TAG, "show " + adUnitId);
        loaded = false;
        if (listener != null) {
            // Runs at once; in the SDK, only when the user closes it.
            listener.onAdClosed();
        }
    }

}
