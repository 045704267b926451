/*
 * Stand-in for the ad SDK's AdListener, which no registry here serves: only the member that the
 * game calls.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /**
     * Called when a shown interstitial is closed.
     */
    public void onAdClosed() {
    }

}
