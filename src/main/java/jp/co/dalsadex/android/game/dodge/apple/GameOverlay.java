/*
 * A layout around the run button: clicks are passed to each registered Callback, hide and show
 * switch visibility between GONE and VISIBLE, and enabled turns the button on or off.
 */
package jp.co.dalsadex.android.game.dodge.apple;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * ゲームのオーバーレイ用ビュー
 */
public class GameOverlay extends RelativeLayout {

    /**
     * オーバーレイ用コールバック
     */
    protected interface Callback {

        /**
         * ボタンがクリックされた
         */
        void onButtonClicked();

    }

    /**
     * 実行ボタン用のクリックリスナー
     */
    private class ClickListener implements OnClickListener {

        @Override
        public void onClick(final View v) {
            // A copy-on-write set lets callbacks be added while a click is being delivered.
            for (final Callback listener : GameOverlay.this.callbacks) {
                listener.onButtonClicked();
            }
        }

    }

    /*
     * コールバック一覧
     */
    private final Set<Callback> callbacks = new CopyOnWriteArraySet<Callback>();

    /*
     * 実行ボタン
     */
    private ImageButton buttonRun;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public GameOverlay(final Context context) {
        this(context, null);
    }

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param attrs 属性
     */
    public GameOverlay(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param attrs 属性
     * @param defStyle スタイル
     */
    public GameOverlay(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * コールバックを追加する
     *
     * @param listener リスナー
     * @return 追加した：真、追加してない：偽
     */
    protected boolean addCallback(final Callback listener) {
        // Returns false when the same listener is already registered.
        return this.callbacks.add(listener);
    }

    /**
     * オーバーレイを隠す
     */
    protected void hide() {
        setVisibility(GONE);
    }

    /**
     * オーバーレイを見せる
     */
    protected void show() {
        setVisibility(VISIBLE);
    }

    /**
     * 有効状態を設定する
     *
     * @param enabled 有効状態
     */
    protected void enabled(final boolean enabled) {
        // Requires onFinishInflate to have run, because that is where buttonRun is set.
        this.buttonRun.setEnabled(enabled);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The button is found among the inflated children only after inflation is finished.
        this.buttonRun = (ImageButton) findViewById(R.id.button_stage_run);
        this.buttonRun.setOnClickListener(new ClickListener());
    }

}
