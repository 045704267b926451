/*
 * A frame layout holding three image buttons that share one click listener. Two buttons open
 * external links through ACTION_VIEW intents built from string resources. The third is forwarded
 * to every registered Callback. Callbacks live in a copy-on-write set, so iterating in show and in
 * the offerwall handler cannot hit a concurrent modification, and a callback added twice is kept
 * once. Buttons are wired in onFinishInflate, so the inflated layout must contain all three ids.
 */
package jp.co.dalsadex.android.game.dodge.apple;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AdColumns extends FrameLayout {

    /**
     * Contract for the host view owner; each method is invoked once per registered callback, in
     * set iteration order.
     */
    public interface Callback {

        void onAdColumnsShown();

        void onOfferwallButtonClicked();

    }

    private class ClickListener implements OnClickListener {

        @Override
        public void onClick(final View view) {
            // Dispatch is by view id; a click from a view with any other id falls through the
            // switch and does nothing.
            switch (view.getId()) {
                case R.id.button_twitter:
                    onTwitterButtonClicked();
                    break;
                case R.id.button_recommend:
                    onRecommendButtonClicked();
                    break;
                case R.id.button_ad_offerwall:
                    onOfferwallButtonClicked();
                    break;
            }
        }

    }

    private final Set<Callback> callbacks = new CopyOnWriteArraySet<AdColumns.Callback>();

    public AdColumns(final Context context) {
        this(context, null);
    }

    public AdColumns(final Context context,
            final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdColumns(final Context context,
            final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns false when this callback is already registered, because the set rejects duplicates.
     */
    protected boolean addCallback(final Callback callback) {
        return callbacks.add(callback);
    }

    protected void show() {
        // Callbacks are notified before the visibility change, so anything they show (GameActivity
        // shows its interstitial here) starts before this view appears.
        for (Callback callback : callbacks) {
            callback.onAdColumnsShown();
        }
        setVisibility(View.VISIBLE);
    }

    protected void hide() {
        setVisibility(View.GONE);
    }

    private void onTwitterButtonClicked() {
        final Resources res = getResources();
        String ftt = res.getString(R.string.uri_format_tweet_text);
        String ptt = res.getString(R.string.uri_param_tweet_text);
        String pth = res.getString(R.string.uri_param_tweet_hashtag);
        String fpd = res.getString(R.string.uri_format_play_details);
        // Only the tweet text parameter is substituted into the format. The hashtag and the store
        // link are encoded separately and appended after it in that order.
        String tweetText = String.format(ftt, Uri.encode(ptt));
        // The hashtag is padded with one space on each side so it stays separated from the text
        // and the link; Uri.encode turns those spaces into %20.
        String hashTag = Uri.encode(" " + pth + " ");
        // The store link is formatted with this app's package name from Application.PACKAGE_NAME,
        // then encoded as a whole.
        String playDetails = Uri.encode(String.format(fpd, Application.PACKAGE_NAME));
        StringBuilder sb = new StringBuilder();
        sb.append(tweetText)
                .append(hashTag)
                .append(playDetails);
        Uri uri = Uri.parse(sb.toString());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        Context context = getContext();
        context.startActivity(intent);
    }

    private void onRecommendButtonClicked() {
        final Resources res = getResources();
        String url = res.getString(R.string.uri_recommend);
        final Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        Context context = getContext();
        context.startActivity(intent);
    }

    private void onOfferwallButtonClicked() {
        for (Callback callback : callbacks) {
            callback.onOfferwallButtonClicked();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation has finished, which is why the lookups happen here
        // rather than in a constructor.
        ImageButton button_twitter = (ImageButton) findViewById(R.id.button_twitter);
        ImageButton button_recommend = (ImageButton) findViewById(R.id.button_recommend);
        ImageButton button_ad_offerwall = (ImageButton) findViewById(R.id.button_ad_offerwall);
        OnClickListener listener = new ClickListener();
        button_twitter.setOnClickListener(listener);
        button_recommend.setOnClickListener(listener);
        button_ad_offerwall.setOnClickListener(listener);
    }

}
