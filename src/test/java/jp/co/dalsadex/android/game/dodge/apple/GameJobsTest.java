/*
 * Drives the game screen end to end under Robolectric by feeding it what a device would: surface
 * creation and size, accelerometer readings and window focus. Each test gets a fresh activity from
 * setUp, built only after an accelerometer is registered. A run needs a surface first, then a tap
 * on the run button, then time passing on both the real clock and the main looper, which idle
 * advances together. Private state of the game view and its handler is read by reflection through
 * field.
 */
package jp.co.dalsadex.android.game.dodge.apple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;

import jp.co.dalsadex.android.game.dodge.element.Dodger;

/**
 * Each job of the game screen, run through GameActivity as a device would: the test plays the
 * device's part for the surface, the accelerometer and the window focus.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    /**
     * Registered before each activity is built; tilt sends readings from it, and steerByTilting
     * checks the game view listens to this exact sensor.
     */
    private Sensor accelerometer;

    /**
     * Kept so tests and tearDown can change window focus after setup.
     */
    private ActivityController<GameActivity> controller;

    private GameActivity activity;

    private GameView game;

    @Before
    public void setUp() {
        // The sensor is added before buildActivity so that it is already present while the
        // activity is set up.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        game = (GameView) activity.findViewById(R.id.view_game);
    }

    @After
    public void tearDown() {
        // Leaves no game loop running into the next test.
        controller.windowFocusChanged(false);
    }

    @Test
    public void playARound() throws Exception {
        View run = activity.findViewById(R.id.button_stage_run);
        assertFalse(run.isEnabled());
        // The view's laid-out size is used, so the surface matches what the activity drew.
        createSurface(game.getWidth(), game.getHeight());
        assertTrue(run.isEnabled());
        run.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.view_stage_overlay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.view_ad_columns).getVisibility());
        // Gives whatever the tap posted time to run before the screen-on flag is checked.
        idle(400);
        assertTrue(game.getKeepScreenOn());
        assertTrue((Boolean) field(field(game, "handler"), "isInitialized"));
        // Passes once the stored best time turns positive; waitFor allows 500 checks of 20 ms,
        // about ten seconds.
        waitFor(() -> Application.getBeat(activity) > 0);
    }

    @Test
    public void steerByTilting() throws Exception {
        play(game.getWidth(), game.getHeight());
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        assertTrue(sensors.hasListener(game, accelerometer));
        Dodger dodger = field(field(game, "handler"), "dodger");
        RectF before = new RectF();
        RectF after = new RectF();
        dodger.rect(before);
        // Expected direction: a positive x reading moves the dodger left, and the next positive y
        // reading moves it down, toward greater y.
        tilt(sensors, 4.9f, 6.9f, 6.9f);
        dodger.rect(after);
        assertTrue(after.centerX() < before.centerX());
        // before is reused and now holds the position after this second tilt.
        tilt(sensors, 0.0f, 9.8f, 0.0f);
        dodger.rect(before);
        assertTrue(before.centerY() > after.centerY());
    }

    @Test
    public void aCollisionEndsTheRunAndANewOneStarts() throws Exception {
        // A surface as wide as the dodger leaves no obstacle a way past it.
        play(48, 120);
        // On a 48-pixel-wide surface a collision comes quickly; afterwards the test expects
        // timeCurrent reset to zero and timePrevious, timeLongest and the stored beat all equal to
        // the ended run's length.
        waitFor(() -> GameView.State.PAUSED.equals(field(game, "state")));
        Object handler = field(game, "handler");
        long last = ((Date) field(handler, "timePrevious")).getTime();
        assertTrue(last > 0);
        assertEquals(0L, ((Date) field(handler, "timeCurrent")).getTime());
        assertEquals(last, Application.getBeat(activity));
        assertEquals(last, ((Date) field(handler, "timeLongest")).getTime());
        // No tap is made, so the game is expected to restart by itself and its clock to count
        // again.
        waitFor(() -> GameView.State.STARTED.equals(field(game, "state")));
        waitFor(() -> ((Date) field(handler, "timeCurrent")).getTime() != 0L);
    }

    @Test
    public void losingFocusPausesAndRunPlaysAgain() throws Exception {
        play(game.getWidth(), game.getHeight());
        // Unlike the back press, losing focus brings the overlay back but leaves the ad columns
        // hidden.
        controller.windowFocusChanged(false);
        assertFalse(game.getKeepScreenOn());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_stage_overlay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.view_ad_columns).getVisibility());
        idle(400);
        View run = activity.findViewById(R.id.button_stage_run);
        assertTrue(run.isEnabled());
        run.performClick();
        idle(400);
        assertTrue(game.getKeepScreenOn());
        assertEquals(View.GONE, activity.findViewById(R.id.view_stage_overlay).getVisibility());
    }

    @Test
    public void backStopsThePlayThenFinishes() throws Exception {
        play(game.getWidth(), game.getHeight());
        // The first back press only stops play: the activity is not finishing, and both overlay
        // and ad columns show.
        activity.onBackPressed();
        assertFalse(game.getKeepScreenOn());
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_stage_overlay).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_ad_columns).getVisibility());
        List<String> interstitial = new ArrayList<>();
        // Each message starts with the call name followed by the ad unit id, so splitting at the
        // first space keeps only the name; the expected sequence is a load, a show on back, then a
        // second load.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialAd")) {
            interstitial.add(item.msg.split(" ")[0]);
        }
        assertEquals(List.of("loadAd", "show", "loadAd"), interstitial);
        // After this pause, a second back press finishes the activity.
        idle(400);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tweetViewsTheTweetIntent() {
        activity.findViewById(R.id.button_twitter).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        String store = activity.getString(R.string.uri_format_play_details, "jp.co.dalsadex.android.game.dodge.apple");
        // Expected text: tweet text, a space, the hashtag, a space, then the store page URL built
        // from the package name.
        String text = activity.getString(R.string.uri_param_tweet_text) + " "
                + activity.getString(R.string.uri_param_tweet_hashtag) + " " + store;
        assertEquals(text, intent.getData().getQueryParameter("text"));
    }

    @Test
    public void recommendViewsTheRecommendUri() {
        activity.findViewById(R.id.button_recommend).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.uri_recommend)), intent.getData());
    }

    @Test
    public void offerwallButtonShowsTheOfferwall() {
        activity.findViewById(R.id.button_ad_offerwall).performClick();
        boolean shown = false;
        // |= keeps shown true once any GameFeat log line reads "show offerwall".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameFeat")) {
            shown |= item.msg.equals("show offerwall");
        }
        assertTrue(shown);
    }

    private void tilt(ShadowSensorManager sensors, float x, float y, float z) {
        // Each send reaches every registered listener directly on this thread, so the dodger has
        // moved by the time tilt returns.
        for (int i = 0; i < 5; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {x, y, z}).build());
        }
    }

    private void createSurface(int width, int height) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(game).getFakeSurfaceHolder();
        // Iterates a copy, so a callback that adds or removes callbacks cannot break the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // Mirrors a device's order: surfaceCreated first, then the size.
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
    }

    private void play(int width, int height) {
        createSurface(width, height);
        activity.findViewById(R.id.button_stage_run).performClick();
        idle(400);
    }

    /** Advances the main looper's clock together with the real one. */
    private static void idle(long millis) {
        // Steps of 20 ms, rounded up: 400 gives 20 steps, 30 gives 2 steps, or 40 ms.
        for (long t = 0; t < millis; t += 20) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Stops early as soon as the condition holds; the final assert makes a timeout fail the
        // test.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            idle(20);
        }
        assertTrue(condition.call());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupted sleep becomes a test failure, not a silent early return.
            throw new AssertionError(e);
        }
    }

    /**
     * Also used by GameRulesTest; the cast is unchecked, so a wrong type fails with
     * ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field inherited from a
        // superclass throws NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(target);
    }

}
