/*
 * A SurfaceView that runs the game loop: a single-thread scheduled executor calls run every 20 ms,
 * which updates the handler, reports onProcessed while a round is over, and draws a frame.
 * surfaceChanged builds the handler from the surface size, and accelerometer events are passed on
 * to it. start, stop and restart change the state and create or destroy the executor. Registered
 * callbacks receive surface, focus and processed events.
 */
package jp.co.dalsadex.android.game.dodge.apple;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * ゲーム画面用ビュー
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback, SensorEventListener, Runnable {

    /**
     * コールバック
     */
    public interface Callback {

        /**
         * サーフェスが生成された
         */
        void onSurfaceCreated();

        /**
         * サーフェスが破棄された
         */
        void onSurfaceDestroyed();

        /**
         * フォーカスが変更された
         *
         * @param hasWindowFocus フォーカスの有無
         */
        void onFocusChanged(final boolean hasWindowFocus);

        /**
         * 処理が完了した
         */
        void onProcessed();

    }

    /**
     * ステータス
     */
    protected enum State {
        /* 開始 */ STARTED,
        /* 停止 */ STOPPED,
        /* 一時停止 */ PAUSED,
    }

    /*
     * パラメータ
     */
    private static final long PERIOD = 20L;

    /*
     * スタイル
     */
    private static final int COLOR_BACKGROUND = 0xff669900;

    /*
     * コールバック一覧
     */
    private final Set<Callback> callbacks = new CopyOnWriteArraySet<Callback>();

    /*
     * 処理用ハンドラ
     */
    private GameHandler handler;

    /*
     * ステータス
     */
    private State state = State.STOPPED;

    /*
     * スレッド管理
     */
    private ScheduledExecutorService executor;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public GameView(final Context context) {
        this(context, null);
    }

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param attrs 属性
     */
    public GameView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param attrs 属性
     * @param defStyle スタイル
     */
    public GameView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Registers for surface lifecycle events.
        getHolder().addCallback(this);
    }

    /**
     * コールバックを追加する
     *
     * @param callback コールバック
     * @return 追加した：真、追加してない：偽
     */
    protected boolean addCallback(final Callback callback) {
        return this.callbacks.add(callback);
    }

    /**
     * 開始する
     */
    protected void start() {
        this.state = State.STARTED;
        // With a delay of 0 the elapsed time counts from now; the handler is initialised only if
        // it is not already in a round.
        initHandler(0L);
        createExecutor();
        // Keeps the screen on only while a round runs.
        setKeepScreenOn(true);
    }

    /**
     * 停止する
     */
    protected void stop() {
        this.state = State.STOPPED;
        // The executor is stopped first; the reset then turns a round that is still PLAYING into
        // PLAYED, so the next start can initialise it.
        destroyExecutor();
        resetHandler();
        setKeepScreenOn(false);
    }

    /**
     * 再び開始する
     *
     * @param delay 遅延
     */
    protected void restart(final long delay) {
        // Stops the ticks, sets up a fresh round whose clock starts after delay, and draws one
        // frame of it showing the previous time. After delay the ticks resume only if the state is
        // still PAUSED, so a stop in between leaves the game stopped.
        this.state = State.PAUSED;
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (null != GameView.this.handler && State.PAUSED.equals(GameView.this.state)) {
                    createExecutor();
                    GameView.this.state = State.STARTED;
                }
            }
        };
        destroyExecutor();
        initHandler(delay);
        doDraw(getHolder());
        // The Handler is bound to the calling thread's looper; GameManager calls restart on the UI
        // thread.
        new Handler().postDelayed(runnable, delay);
    }

    private void notifySurfaceCreated() {
        for (final Callback callback : this.callbacks) {
            callback.onSurfaceCreated();
        }
    }

    private void notifySurfaceDestroyed() {
        for (final Callback callback : this.callbacks) {
            callback.onSurfaceDestroyed();
        }
    }

    private void notifyFocusChanged(final boolean hasWindowFocus) {
        for (final Callback callback : this.callbacks) {
            callback.onFocusChanged(hasWindowFocus);
        }
    }

    private void notifyProcessed() {
        for (final Callback callback : this.callbacks) {
            callback.onProcessed();
        }
    }

    private void initHandler(final long delay) {
        // The isProcessed check keeps a round from being reset while it is in progress.
        if (null != this.handler && this.handler.isProcessed()) {
            this.handler.init(delay);
        }
    }

    private void resetHandler() {
        if (null != this.handler && !this.handler.isProcessed()) {
            this.handler.reset();
        }
    }

    private void createExecutor() {
        // The null check keeps the number of executors to one; ticks start immediately at a fixed
        // 20 ms rate.
        if (null == this.executor) {
            this.executor = Executors.newSingleThreadScheduledExecutor();
            this.executor.scheduleAtFixedRate(this, 0L, PERIOD, TimeUnit.MILLISECONDS);
        }
    }

    private void destroyExecutor() {
        if (null != this.executor) {
            // shutdown lets a tick that is running finish but starts no new ones; run also checks
            // isShutdown.
            this.executor.shutdown();
            this.executor = null;
        }
    }

    private void doDraw(final SurfaceHolder holder) {
        // lockCanvas can return null when no surface is available, and then the frame is skipped.
        final Canvas canvas = holder.lockCanvas();
        if (null != canvas) {
            final int saved = canvas.save();
            canvas.drawColor(COLOR_BACKGROUND);
            if (null != this.handler) {
                this.handler.draw(canvas);
            }
            canvas.restoreToCount(saved);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /** SurfaceHolder.Callback */

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        // Draws the first frame, which is only the background until surfaceChanged has built a
        // handler.
        doDraw(holder);
        notifySurfaceCreated();
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        notifySurfaceDestroyed();
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        // Each size change replaces the handler, so round state is lost and the new handler starts
        // in PLAYED.
        this.handler = new GameHandler(getContext(), width, height);
    }

    /** SensorEventListener */

    @Override
    public void onSensorChanged(final SensorEvent event) {
        final int type = event.sensor.getType();
        if (null != this.handler && Sensor.TYPE_ACCELEROMETER == type) {
            this.handler.onSensorChanged(event.values);
        }
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
        ; // センサーの精度を利用しない
    }

    /** Runnable */

    @Override
    public void run() {
        // A tick is skipped after the executor has been shut down or before a handler exists.
        if (null != this.executor && !this.executor.isShutdown() && null != this.handler) {
            this.handler.update();
            // The notification repeats on every tick while the round is over, until restart stops
            // the executor.
            if (this.handler.isProcessed()) {
                notifyProcessed();
            }
            doDraw(getHolder());
        }
    }

    /** View */

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops all callbacks so none are called after detaching.
        this.callbacks.clear();
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Passed on so GameManager can pause when focus is lost.
        notifyFocusChanged(hasWindowFocus);
    }

}
