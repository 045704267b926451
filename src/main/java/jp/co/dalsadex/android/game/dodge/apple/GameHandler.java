/*
 * Runs one round of the dodge game: a dodger steered by accelerometer tilt, six obstacles, and a
 * bar across the top showing the current and best times. The constructor sizes the text and places
 * it from the surface width and height. After that, init starts a round, update moves the
 * obstacles and checks the times, draw paints everything, and onSensorChanged moves the dodger
 * while a round is PLAYING. The state starts as PLAYED, init makes it PLAYING, any obstacle hit
 * makes it COLLISION and reset makes it PLAYED again; isProcessed is true in every state but
 * PLAYING. The best time is read from and written to Application on each update.
 */
package jp.co.dalsadex.android.game.dodge.apple;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.SensorManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.dalsadex.android.game.dodge.element.Dodger;
import jp.co.dalsadex.android.game.dodge.element.Obstacle;
import jp.co.dalsadex.android.game.util.FontManager;

/**
 * ゲームの処理用ハンドラ
 */
public class GameHandler {

    /**
     * ゲームの状態
     */
    protected enum State {

        /*
         * ゲームの状態
         */
        /* 実行中 */ PLAYING,
        /* 実行済 */ PLAYED,
        /* 衝突済 */ COLLISION,

    }

    /*
     * ゲームオーバーの状態
     */
    protected static final EnumSet<State> GAME_OVER = EnumSet.of(State.COLLISION);

    /*
     * ステージのパラメータ
     */
    // 重力加速度
    private static final float DODGER_GRAVITY = SensorManager.GRAVITY_EARTH;
    // 障害の数
    private static final int OBSTACLES = 6;

    /*
     * 文字の表示時間：時間制限
     */
    // 59分59秒999ミリ秒
    private static final Long TIME_LIMIT = 60 * 60 * 1000L - 1L;
    /**
     * These sizes are in density-independent units; the constructor multiplies each by the display
     * density, so at a density of 3.0 the time row is 144 pixels tall.
     */
    private static final float TEXT_MARGIN = 6.0f;
    private static final float TIME_HEIGHT = 48.0f;
    private static final float LABEL_HEIGHT = 16.0f;

    /*
     * 文字の表示時間
     */
    private static final int TIME_COLOR = 0xfff3f3f3;
    /**
     * update sets the best-time paint to this colour on each tick where the running time is ahead
     * of the stored best, and drawAttention tests for this colour.
     */
    private static final int TIME_COLOR_LONGEST = 0xffff8800;

    /* SimpleDateFormat はスレッドセーフではない */
    private static final SimpleDateFormat TIME_FORMAT;

    static {
        // The pattern string is also the sample text whose bounds size the time font. Using UTC
        // lets a Date holding a duration format without any zone offset, so 83456 ms shows as
        // 01:23.456.
        TIME_FORMAT = new SimpleDateFormat("mm:ss.SSS", Locale.ROOT);
        TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /*
     * ラベルのスタイル
     */
    private static final int LABEL_COLOR = 0xfff3f3f3;
    /**
     * This colour marks the TIME label while the current time is zero, between init and the first
     * update; drawAttention tests for it.
     */
    private static final int LABEL_COLOR_ZERO = 0xffff4444;
    private static final String LABEL_CURRENT = "TIME";
    private static final String LABEL_LONGEST = "BEST TIME";

    /*
     * 表示帯のスタイル
     */
    private static final int BAR_COLOR = 0x66282828;

    /*
     * 注意書きのスタイル
     */
    private static final float ATTENTION_HEIGHT = 48.0f;
    /**
     * Shown only when the label has the zero colour and the best time has the highlight colour,
     * that is, just after a new round starts following a run that set a record.
     */
    private static final String ATTENTION_BEST = "BEST TIME!";
    private static final int ATTENTION_COLOR = 0xffffbb33;

    /*
     * コンテキスト
     */
    private final Context context;

    /*
     * バウンディングボックス
     */
    private final RectF ground;
    /**
     * Scratch box that onSensorChanged fills with the dodger's bounds.
     */
    private final RectF rect;

    /*
     * 地上の要素
     */
    private final Dodger dodger;
    /**
     * A copy-on-write list lets update and draw iterate over a snapshot, so init can clear and
     * refill the list during an iteration without a ConcurrentModificationException.
     */
    private final List<Obstacle> obstacles;

    /*
     * 文字の表示時間
     */
    private final Rect textBounds;
    /**
     * These Dates are reused as holders for millisecond durations so that TIME_FORMAT can format
     * them.
     */
    private final Date timeCurrent;
    private final PointF timeCurrentPoint;
    private final Paint timeCurrentPaint;
    private final PointF labelCurrentPoint;
    private final Paint labelCurrentPaint;
    private final Date timeLongest;
    private final PointF timeLongestPoint;
    private final Paint timeLongestPaint;
    private final PointF labelLongestPoint;
    private final Paint labelLongestPaint;

    /*
     * 表示帯のスタイル
     */
    private final RectF barRect;
    private final Paint barPaint;

    /*
     * 注意書きのスタイル
     */
    private final PointF attentionPoint;
    private final Paint attentionPaint;

    /*
     * 表示帯の縦幅
     */
    private final float textMargin;
    private final float timeHeight;
    private final float labelHeight;
    private final float attentionHeight;

    /*
     * 時間
     */
    private final Date timeStart;
    /**
     * Holds the length of the last run that ended in a collision; drawCurrent shows it while the
     * current time is zero.
     */
    private final Date timePrevious;

    /*
     * ゲームの状態
     */
    private State state;

    /*
     * 初期化フラグ
     */
    private boolean isInitialized;

    /**
     * コンストラクタ
     */
    public GameHandler(final Context context, final int width, final int height) {
        this.context = context;
        this.ground = new RectF(0.0f, 0.0f, width, height);
        this.rect = new RectF();
        this.dodger = newDodger();
        this.obstacles = new CopyOnWriteArrayList<Obstacle>();
        this.textBounds = new Rect();
        this.timeCurrent = new Date();
        this.timeCurrentPoint = new PointF();
        this.timeCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.labelCurrentPoint = new PointF();
        this.labelCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.timeLongest = new Date();
        this.timeLongestPoint = new PointF();
        this.timeLongestPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.labelLongestPoint = new PointF();
        this.labelLongestPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.barRect = new RectF();
        this.barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.attentionPoint = new PointF();
        this.attentionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textMargin = context.getResources().getDisplayMetrics().density * TEXT_MARGIN;
        this.timeHeight = context.getResources().getDisplayMetrics().density * TIME_HEIGHT;
        this.labelHeight = context.getResources().getDisplayMetrics().density * LABEL_HEIGHT;
        this.attentionHeight = context.getResources().getDisplayMetrics().density * ATTENTION_HEIGHT;
        this.timeStart = new Date();
        this.timePrevious = new Date();
        // Starting in PLAYED makes isProcessed true, and GameView's initHandler needs that before
        // it calls init.
        this.state = State.PLAYED;
        this.isInitialized = false;
        final Typeface typeface = FontManager.get(context, FontManager.Type.BOLD);
        // Each time is right-aligned in its own half of the width: the current time ends at the
        // middle and the best time ends at the right edge. This limits each one to half the width
        // minus two margins.
        final float maxWidth = width * 0.5f - this.textMargin * 2;
        final float maxHeight = this.timeHeight - this.textMargin;
        this.timeCurrentPaint.setColor(TIME_COLOR);
        this.timeCurrentPaint.setTypeface(typeface);
        this.timeCurrentPaint.setTextAlign(Paint.Align.RIGHT);
        this.timeLongestPaint.setColor(TIME_COLOR);
        this.timeLongestPaint.setTypeface(typeface);
        this.timeLongestPaint.setTextAlign(Paint.Align.RIGHT);
        // The text size grows by 1 from 1 until the bounds of the pattern reach maxWidth or
        // maxHeight. Both time paints get the same size, and textBounds keeps the last measurement
        // for the y position below.
        for (float size = 1.0f, w = 0.0f, h = 0.0f; w < maxWidth && h < maxHeight; size++) {
            this.timeCurrentPaint.setTextSize(size);
            this.timeCurrentPaint.getTextBounds(TIME_FORMAT.toPattern(), 0, TIME_FORMAT.toPattern().length(), this.textBounds);
            w = this.textBounds.width();
            h = this.textBounds.height();
            this.timeLongestPaint.setTextSize(size);
        }
        this.timeCurrentPoint.x = width * 0.5f - this.textMargin;
        // The baseline centres the measured text height in the time row. For example, a 144 px row
        // with 60 px text gives a baseline at 102.
        this.timeCurrentPoint.y = (this.timeHeight + this.textBounds.height()) * 0.5f;
        this.timeLongestPoint.x = width - this.textMargin;
        this.timeLongestPoint.y = this.timeCurrentPoint.y;
        this.labelCurrentPaint.setColor(LABEL_COLOR);
        this.labelCurrentPaint.setTypeface(typeface);
        this.labelCurrentPaint.setTextAlign(Paint.Align.RIGHT);
        this.labelLongestPaint.setColor(LABEL_COLOR);
        this.labelLongestPaint.setTypeface(typeface);
        this.labelLongestPaint.setTextAlign(Paint.Align.RIGHT);
        // The labels are sized on BEST TIME, the longer label, so TIME fits at the same size. The
        // height limit is the label row minus one margin.
        for (float size = 1.0f, w = 0.0f, h = 0.0f, mh = this.labelHeight - this.textMargin; w < maxWidth && h < mh; size++) {
            this.labelLongestPaint.setTextSize(size);
            this.labelLongestPaint.getTextBounds(LABEL_LONGEST, 0, LABEL_LONGEST.length(), this.textBounds);
            w = this.textBounds.width();
            h = this.textBounds.height();
            this.labelCurrentPaint.setTextSize(size);
        }
        this.labelCurrentPoint.x = this.timeCurrentPoint.x;
        // The label row starts below the time row at timeHeight and is centred the same way.
        this.labelCurrentPoint.y = this.timeHeight + (this.labelHeight + this.textBounds.height()) * 0.5f;
        this.labelLongestPoint.x = this.timeLongestPoint.x;
        this.labelLongestPoint.y = this.labelCurrentPoint.y;
        // The translucent bar covers both the time row and the label row across the full width.
        this.barRect.set(0.0f, 0.0f, width, this.timeHeight + this.labelHeight);
        this.barPaint.setColor(BAR_COLOR);
        this.attentionPaint.setColor(ATTENTION_COLOR);
        this.attentionPaint.setTypeface(typeface);
        this.attentionPaint.setTextAlign(Paint.Align.CENTER);
        // The attention text grows until it fills three quarters of the width or attentionHeight,
        // and it is drawn centred at three quarters of the height.
        for (float size = 1.0f, w = 0.0f, h = 0.0f, mw = width * 0.75f, mh = this.attentionHeight; w < mw && h < mh; size++) {
            this.attentionPaint.setTextSize(size);
            this.attentionPaint.getTextBounds(ATTENTION_BEST, 0, ATTENTION_BEST.length(), this.textBounds);
            w = this.textBounds.width();
            h = this.textBounds.height();
        }
        this.attentionPoint.x = width * 0.5f;
        this.attentionPoint.y = height * 0.75f;
    }

    /**
     * 処理が完了した
     *
     * @return 完了済：真、未完了：偽
     */
    protected boolean isProcessed() {
        return !State.PLAYING.equals(this.state);
    }

    /**
     * 初期化
     *
     * @param delay 遅延
     */
    protected void init(final long delay) {
        // get(index) works because the list was just cleared, so each new obstacle sits at the
        // current index.
        this.obstacles.clear();
        for (int index = 0; index < OBSTACLES; index++) {
            if (this.obstacles.add(newObstacle())) {
                this.obstacles.get(index).init();
            }
        }
        this.dodger.init();
        // Moving the start forward by the delay makes elapsed time count from the end of the
        // delay.
        this.timeStart.setTime(System.currentTimeMillis() + delay);
        // Only a round that ended in a collision keeps its time as the previous time; after a
        // reset the older value stays.
        if (State.COLLISION.equals(this.state)) {
            this.timePrevious.setTime(this.timeCurrent.getTime());
        }
        this.state = State.PLAYING;
        this.timeCurrent.setTime(0L);
        // The stored best time is reloaded for each new round.
        this.timeLongest.setTime(Application.getBeat(this.context));
        this.isInitialized = true;
    }

    /**
     * リセット
     */
    protected void reset() {
        this.state = State.PLAYED;
    }

    /**
     * 更新
     */
    protected void update() {
        // Does nothing until the first init.
        if (this.isInitialized) {
            for (final Obstacle obstacle : this.obstacles) {
                // A collision sets the state but the loop goes on, so obstacles that did not hit
                // still move this tick. The time below is also still updated.
                if (obstacle.isCollision(this.dodger)) {
                    this.state = State.COLLISION;
                } else {
                    obstacle.update();
                }
            }
            final long time = System.currentTimeMillis() - this.timeStart.getTime();
            this.timeCurrent.setTime(time);
            // Once the run passes the stored best, each later tick stores a larger time, so the
            // highlight stays for the rest of the run.
            if (beat(time)) {
                this.timeLongest.setTime(time);
                this.timeLongestPaint.setColor(TIME_COLOR_LONGEST);
            } else {
                this.timeLongestPaint.setColor(TIME_COLOR);
            }
        }
    }

    /**
     * 描画
     *
     * @param canvas キャンバス
     */
    protected void draw(final Canvas canvas) {
        if (this.isInitialized) {
            this.dodger.draw(canvas);
            for (final Obstacle obstacle : this.obstacles) {
                obstacle.draw(canvas);
            }
            canvas.drawRect(this.barRect, this.barPaint);
            drawCurrent(canvas);
            drawLongest(canvas);
            drawAttention(canvas);
        }
    }

    /**
     * センサーが変化した
     *
     * @param values センサーの値
     */
    protected void onSensorChanged(final float[] values) {
        if (State.PLAYING.equals(this.state)) {
            final float x = values[0];
            // The vertical tilt averages values[2] against values[1]. Held at 45 degrees these are
            // equal, so y is 0; lying flat gives about +4.9, which maps to a target above the
            // centre.
            final float y = (values[2] - values[1]) * 0.5f;
            this.dodger.rect(this.rect);
            final float w = this.ground.width() - this.rect.width();
            final float h = this.ground.height() - this.rect.height();
            // 傾きから目標座標を求め、前の座標：9割、目標座標：1割の重みで移動させる
            final float xValue = x * w * -2.0f / DODGER_GRAVITY;
            final float yValue = y * h * -2.0f / DODGER_GRAVITY;
            final float xPos = (0.5f * w + xValue) * 0.1f + this.rect.centerX() * 0.9f;
            final float yPos = (0.5f * h + yValue) * 0.1f + this.rect.centerY() * 0.9f;
            this.dodger.move(xPos, yPos);
        }
    }

    /**
     * Reads the stored best and saves time if it is larger; the return value tells update whether
     * the run is ahead.
     */
    private boolean beat(final long time) {
        final long beat = Application.getBeat(context);
        if (beat < time) {
            Application.putBeat(context, time);
        }
        return beat < time;
    }

    private Dodger newDodger() {
        return new Dodger(this.ground, this.context, R.mipmap.element_dodger);
    }

    private Obstacle newObstacle() {
        return new Obstacle(this.ground, this.context, R.mipmap.element_obstacle);
    }

    private void drawCurrent(final Canvas canvas) {
        final String text;
        // A zero current time means the round was just initialised, so the previous run's time is
        // shown under a red label.
        if (0L == this.timeCurrent.getTime()) {
            text =  TIME_FORMAT.format(this.timePrevious);
            this.labelCurrentPaint.setColor(LABEL_COLOR_ZERO);
        } else {
            text = TIME_FORMAT.format(this.timeCurrent);
            this.labelCurrentPaint.setColor(LABEL_COLOR);
        }
        canvas.drawText(text, this.timeCurrentPoint.x, this.timeCurrentPoint.y, this.timeCurrentPaint);
        canvas.drawText(LABEL_CURRENT, this.labelCurrentPoint.x, this.labelCurrentPoint.y, this.labelCurrentPaint);
    }

    private void drawLongest(final Canvas canvas) {
        final String text;
        // Durations past 59:59.999 are capped, because the mm field would otherwise wrap past the
        // hour.
        if (TIME_LIMIT < this.timeLongest.getTime()) {
            text = TIME_FORMAT.format(TIME_LIMIT);
        } else {
            text = TIME_FORMAT.format(this.timeLongest);
        }
        canvas.drawText(text, this.timeLongestPoint.x, this.timeLongestPoint.y, this.timeLongestPaint);
        canvas.drawText(LABEL_LONGEST, this.labelLongestPoint.x, this.labelLongestPoint.y, this.labelLongestPaint);
    }

    private void drawAttention(final Canvas canvas) {
        if (LABEL_COLOR_ZERO == this.labelCurrentPaint.getColor() && TIME_COLOR_LONGEST == this.timeLongestPaint.getColor()) {
            canvas.drawText(ATTENTION_BEST, this.attentionPoint.x, this.attentionPoint.y, this.attentionPaint);
        }
    }

}
