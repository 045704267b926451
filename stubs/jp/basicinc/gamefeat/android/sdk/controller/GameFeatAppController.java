/*
 * Stand-in for the GameFeat SDK's controller, which no registry here serves: the offerwall and the
 * icon-ad calls only leave a trace in the log.
 */
package jp.basicinc.gamefeat.android.sdk.controller;

import android.content.Context;
import android.util.Log;

public class GameFeatAppController {

    private static final String LOG_TAG = "GameFeat";

    public void init(final Context context) {
        Log.d(LOG_TAG, "init");
    }

    public void setIconTextDisplay(final boolean display) {
        Log.d(LOG_TAG, "setIconTextDisplay " + display);
    }

    public void activateGF(final Context context, final boolean a, final boolean b, final boolean c) {
        Log.d(LOG_TAG, "activateGF");
    }

    public void startIconAd() {
        Log.d(LOG_TAG, "startIconAd");
    }

    public void stopIconAd() {
        Log.d(LOG_TAG, "stopIconAd");
    }

    public void show(final Context context) {
        Log.d(LOG_TAG, "show offerwall");
    }

}
