/*
 * Stand-in for the ad SDK's banner view, which no registry here serves: an inflatable view that
 * shows as a plain band where the layout puts it and loads no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    private static final String LOG_TAG = "AdView";

    public AdView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only logs; the SDK would load a banner.
     */
    public void loadAd(final AdRequest request) {
        Log.d(LOG_TAG, "loadAd");
    }

    public void pause() {
        Log.d(LOG_TAG, "pause");
    }

    public void resume() {
        Log.d(LOG_TAG, "resume");
    }

    public void destroy() {
        Log.d(LOG_TAG, "destroy");
    }

}
