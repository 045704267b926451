/*
 * Ties the activity's frame together: the game surface, the overlay with its run button, the ad
 * columns and the accelerometer. command records what should happen next. A run-button click sets
 * PLAY and hides the overlay and ads, and when the layout transition ends the game starts. Losing
 * window focus pauses the game and shows the overlay without the ads; the back key stops it and
 * shows both. After each finished round the game restarts after RESTART_DELAY, as long as the
 * command is still PLAY.
 */
package jp.co.dalsadex.android.game.dodge.apple;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * ゲームの管理用マネージャー
 */
public class GameManager {

    /**
     * 次に実行する処理
     */
    private enum Command {
        /* 中断 */ STOP,
        /* 再開 */ PLAY,
        /* 停止 */ PAUSE,
    }

    /**
     * レイアウトのトランジション用リスナー
     */
    private class TransitionListener implements LayoutTransition.TransitionListener {

        @Override
        public void startTransition(final LayoutTransition transition, final ViewGroup container, final View view, final int transitionType) {
            // The button is disabled for every layout transition so it can't be clicked
            // mid-animation; it is enabled again when the transition ends.
            GameManager.this.overlay.enabled(false);
        }

        @Override
        public void endTransition(final LayoutTransition transition, final ViewGroup container, final View view, final int transitionType) {
            // The game starts when the hide transition ends, not when the button is clicked.
            if (Command.PLAY.equals(GameManager.this.command)) {
                GameManager.this.game.start();
            }
            GameManager.this.overlay.enabled(true);
        }

    }

    /**
     * オーバーレイ用コールバック
     */
    private class OverlayCallback implements GameOverlay.Callback {

        @Override
        public void onButtonClicked() {
            // Clicks are ignored while already playing.
            if (!Command.PLAY.equals(GameManager.this.command)) {
                play();
            }
        }

    }

    /**
     * ゲーム用コールバック
     */
    private class GameCallback implements GameView.Callback {

        @Override
        public void onSurfaceCreated() {
            // The button can be used only while the drawing surface exists.
            GameManager.this.overlay.enabled(true);
        }

        @Override
        public void onSurfaceDestroyed() {
            GameManager.this.overlay.enabled(false);
        }

        @Override
        public void onFocusChanged(final boolean hasWindowFocus) {
            // Pauses only an active game.
            if (!hasWindowFocus &&  Command.PLAY.equals(GameManager.this.command)) {
                pause();
            }
        }

        @Override
        public void onProcessed() {
            final Activity activity = GameManager.this.reference.get();
            // onProcessed is called from GameView's timer thread, so the restart is posted to the
            // UI thread. Nothing is posted once the weak reference has cleared or after a stop.
            if (null != activity && !Command.STOP.equals(GameManager.this.command)) {
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // A stop or pause that came after the post keeps the run from restarting.
                        if (Command.PLAY.equals(GameManager.this.command)) {
                            GameManager.this.game.restart(RESTART_DELAY);
                        }
                    }
                };
                activity.runOnUiThread(runnable);
            }
        }

    }

    /*
     * センサーのパラメータ
     */
    private static final int SENSOR_DELAY = SensorManager.SENSOR_DELAY_GAME;

    /*
     * 遅延のパラメータ
     */
    // 経過表示の停止時間
    private static final long RESTART_DELAY = 1500L;

    /*
     * アクティビティの参照
     */
    private final WeakReference<Activity> reference;

    /*
     * センサーの管理
     */
    private final SensorManager manager;
    private final Sensor sensor;

    /*
     * フレーム
     */
    private final ViewGroup frame;

    /*
     * 広告の列
     */
    private final AdColumns ads;

    /*
     * オーバーレイ
     */
    private final GameOverlay overlay;

    /*
     * ゲームの画面
     */
    private final GameView game;

    /*
     * 次の処理
     */
    private Command command;

    /**
     * コンストラクタ
     *
     * @param activity アクティビティ
     * @param frame フレーム
     */
    public GameManager(final Activity activity, final ViewGroup frame) {
        this.reference = new WeakReference<Activity>(activity);
        this.manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // This is null when the device has no accelerometer; onResume and onPause check for that.
        this.sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.frame = frame;
        this.ads = (AdColumns) frame.findViewById(R.id.view_ad_columns);
        this.overlay = (GameOverlay) frame.findViewById(R.id.view_stage_overlay);
        this.game = (GameView) frame.findViewById(R.id.view_game);
        // Starting as PAUSE means the first button click plays.
        this.command = Command.PAUSE;
        frame.getLayoutTransition().addTransitionListener(new TransitionListener());
        try {
            // The activity receives ad callbacks only if it implements AdColumns.Callback.
            this.ads.addCallback((AdColumns.Callback) activity);
        } catch (final ClassCastException exception) {
            ; // コールバックのキャストは失敗しても構わない
        }
        this.overlay.addCallback(new OverlayCallback());
        // The button stays disabled until the surface is created.
        this.overlay.enabled(false);
        this.game.addCallback(new GameCallback());
    }

    /**
     * バックキーが押された
     *
     * @return 抑制：真、貫通：偽
     */
    protected boolean onBackPressed() {
        // The back key is consumed only while the overlay is hidden, that is, during play; when
        // the overlay is showing, false is returned so the system handles the key.
        final boolean processed = !this.overlay.isShown();
        if (processed) {
            stop();
        }
        return processed;
    }

    /**
     * 再開された
     */
    protected void onResume() {
        if (null != this.sensor && null != this.game) {
            // The game view listens to the sensor only between onResume and onPause.
            this.manager.registerListener(this.game, this.sensor, SENSOR_DELAY);
        }
    }

    /**
     * 停止された
     */
    protected void onPause() {
        if (null != this.sensor && null != this.game) {
            this.manager.unregisterListener(this.game);
        }
    }

    /**
     * オーバーレイを隠す
     */
    private void hideOverlay() {
        this.ads.hide();
        this.overlay.hide();
    }

    /**
     * オーバーレイを見せる
     */
    private void showOverlay() {
        this.ads.show();
        this.overlay.show();
    }

    /**
     * 再開する
     */
    private void play() {
        this.command = Command.PLAY;
        hideOverlay();
    }

    /**
     * 停止する
     */
    private void pause() {
        // A pause shows the overlay but leaves the ads hidden; stop shows both.
        this.command = Command.PAUSE;
        this.game.stop();
        this.overlay.show();
    }

    /**
     * 終了する
     */
    private void stop() {
        this.command = Command.STOP;
        this.game.stop();
        showOverlay();
    }

}
