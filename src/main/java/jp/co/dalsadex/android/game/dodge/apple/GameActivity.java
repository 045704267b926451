/*
 * Hosts the game fragment and drives three ad sources across the activity lifecycle: a banner
 * found in the layout, an interstitial that is reloaded each time it closes, and an icon and
 * offerwall controller. The fragment is added only on a fresh start; after recreation the
 * framework restores it. Back presses go first to the fragment in the container if it implements
 * BackPressedListener, and reach default handling only when it declines. As an AdColumns.Callback,
 * it lets the ad column view trigger the interstitial and the offerwall.
 */
package jp.co.dalsadex.android.game.dodge.apple;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;
import jp.basicinc.gamefeat.android.sdk.view.GameFeatIconView;

public class GameActivity extends Activity implements AdColumns.Callback {

    /**
     * Reloading on close keeps an interstitial ready for the next time the ad columns are shown.
     */
    private class InterstitialAdListener extends AdListener {

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            loadInterstitial();
        }

    }

    /**
     * Implemented by fragments that want first refusal of back presses; returning true suppresses
     * the activity's default handling.
     */
    public interface BackPressedListener {

        boolean onBackPressed();

    }

    private static final String LOG_TAG;

    private static final String LOG_MESSAGE_PREFIX;

    static {
        LOG_TAG = Application.PACKAGE_NAME;
        LOG_MESSAGE_PREFIX = GameActivity.class.getSimpleName();
    }

    private static int initFragment(final FragmentManager fm) {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = GameFragment.newInstance();
        ft.replace(R.id.fragment_container, fragment);
        // commitAllowingStateLoss does not throw if the activity state has already been saved; the
        // returned id is ignored by onCreate.
        return ft.commitAllowingStateLoss();
    }

    private AdView adBanner;

    private InterstitialAd adInterstitial;

    private GameFeatAppController adController;

    private BackPressedListener getBackPressedListener(final FragmentManager fm) {
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        // instanceof is false for null, so an empty container also yields null.
        if (!(fragment instanceof BackPressedListener)) {
            return null;
        } else {
            return (BackPressedListener) fragment;
        }
    }

    private AdRequest newAdRequest() {
        return new AdRequest.Builder().build();
    }

    private void loadInterstitial() {
        // Does nothing while the interstitial has not been created; each call issues a fresh
        // request.
        if (adInterstitial != null) {
            AdRequest request = newAdRequest();
            adInterstitial.loadAd(request);
        }
    }

    @Override
    public void onAdColumnsShown() {
        // Shows the interstitial only once it has loaded; otherwise showing the columns simply
        // skips the ad.
        if (adInterstitial != null && adInterstitial.isLoaded()) {
            adInterstitial.show();
        }
    }

    @Override
    public void onOfferwallButtonClicked() {
        adController.show(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Application.isDebuggable()) {
            Log.d(LOG_TAG, LOG_MESSAGE_PREFIX + "#onCreate");
        }
        this.setContentView(R.layout.activity_game);
        // A non-null bundle means the framework is restoring the existing fragment, and replacing
        // it again would discard that restored state.
        if (savedInstanceState == null) {
            FragmentManager fm = this.getFragmentManager();
            initFragment(fm);
        }
        adInterstitial = new InterstitialAd(this);
        adController = new GameFeatAppController();
        adInterstitial.setAdUnitId("YOUR_AD_UNIT_ID");
        adInterstitial.setAdListener(new InterstitialAdListener());
        adController.init(this);
        adController.setIconTextDisplay(false);
    }

    @Override
    protected void onDestroy() {
        if (Application.isDebuggable()) {
            Log.d(LOG_TAG, LOG_MESSAGE_PREFIX + "#onDestroy");
        }
        if (adBanner != null) adBanner.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (Application.isDebuggable()) {
            Log.d(LOG_TAG, LOG_MESSAGE_PREFIX + "#onPostCreate");
        }
        // onPostCreate runs after onCreate, so adController already exists here. The icon view may
        // be absent from the layout; when present it is registered with the controller so that
        // icons load into it.
        GameFeatIconView iconView = (GameFeatIconView) findViewById(R.id.ad_icon);
        if (iconView != null) {
            iconView.addLoader(adController);
        }
        adBanner = (AdView) findViewById(R.id.ad_banner);
        AdRequest request = newAdRequest();
        adBanner.loadAd(request);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Application.isDebuggable()) {
            Log.d(LOG_TAG, LOG_MESSAGE_PREFIX + "#onStart");
        }
        // A new interstitial is requested on every start, and the controller is activated; onStop
        // pairs this by stopping icon ads.
        loadInterstitial();
        adController.activateGF(this, false, true, false);
    }

    @Override
    protected void onStop() {
        if (Application.isDebuggable()) {
            Log.d(LOG_TAG, LOG_MESSAGE_PREFIX + "#onStop");
        }
        adController.stopIconAd();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Application.isDebuggable()) {
            Log.d(LOG_TAG, LOG_MESSAGE_PREFIX + "#onResume");
        }
        // The banner's pause and resume mirror the activity's own, with null checks for calls that
        // happen before onPostCreate has found it.
        if (adBanner != null) {
            adBanner.resume();
        }
        adController.startIconAd();
    }

    @Override
    protected void onPause() {
        if (Application.isDebuggable()) {
            Log.d(LOG_TAG, LOG_MESSAGE_PREFIX + "#onPause");
        }
        if (adBanner != null) {
            adBanner.pause();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        BackPressedListener backPressedListener = getBackPressedListener(fm);
        // Default handling runs when there is no listener or the listener returns false.
        boolean consumed = false;
        if (backPressedListener != null) {
            consumed = backPressedListener.onBackPressed();
        }
        if (!consumed) {
            super.onBackPressed();
        }
    }

}
