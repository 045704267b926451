package jp.co.dalsadex.android.game.dodge.apple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.dalsadex.android.game.dodge.element.Dodger;
import jp.co.dalsadex.android.game.dodge.element.Obstacle;

/**
 * The rules that the jobs rest on: the dodger stays off the ground's edge, an obstacle that left
 * the ground waits to respawn without colliding, and the best time is kept only when beaten.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dodgerNeverTouchesTheGroundsEdge() {
        // The dodger's image is 48 pixels square, so its centre keeps more than 24 from an edge.
        Dodger dodger = new Dodger(new RectF(0, 0, 100, 100), context, R.mipmap.element_dodger);
        dodger.init();
        RectF rect = new RectF();
        // On a 100 wide ground the centre must stay strictly between 24 and 76; x 24 is refused
        // while y 30 is taken, so each axis is checked alone.
        dodger.move(24, 30);
        dodger.rect(rect);
        assertEquals(50, rect.centerX(), 0);
        assertEquals(30, rect.centerY(), 0);
        // 76 is refused on both axes, so the dodger stays at 50, 30.
        dodger.move(76, 76);
        dodger.rect(rect);
        assertEquals(50, rect.centerX(), 0);
        assertEquals(30, rect.centerY(), 0);
        dodger.move(25, 75);
        dodger.rect(rect);
        assertEquals(25, rect.centerX(), 0);
        assertEquals(75, rect.centerY(), 0);
    }

    @Test
    public void obstacleWaitingToRespawnNeverCollides() throws Exception {
        // The dodger covers the whole ground, so an obstacle whose point lies on it collides unless
        // it is waiting to respawn.
        RectF ground = new RectF(0, 0, 48, 48);
        Dodger dodger = new Dodger(ground, context, R.mipmap.element_dodger);
        dodger.init();
        Obstacle obstacle = new Obstacle(ground, context, R.mipmap.element_obstacle);
        obstacle.init();
        RectF rect = new RectF();
        dodger.rect(rect);
        PointF point = GameJobsTest.field(obstacle, "point");
        boolean waiting = false;
        // Searches up to 100000 updates for a moment when the point lies on the dodger without a
        // collision.
        for (int i = 0; i < 100000 && !waiting; i++) {
            obstacle.update();
            waiting = !obstacle.isCollision(dodger) && rect.contains(point.x, point.y);
        }
        assertTrue(waiting);
        boolean back = false;
        // Waits up to 250 steps of 20 ms, about 5 s, for the obstacle to collide again.
        for (int i = 0; i < 250 && !back; i++) {
            Thread.sleep(20);
            back = obstacle.isCollision(dodger);
            obstacle.update();
        }
        assertTrue(back);
    }

    @Test
    public void bestTimeIsKeptOnlyWhenBeaten() throws Exception {
        GameHandler handler = new GameHandler(context, 480, 800);
        // A 60 s best is not beaten by a run of about 30 ms, so it stays.
        Application.putBeat(context, 60000L);
        handler.init(0L);
        Thread.sleep(30);
        handler.update();
        assertEquals(60000L, Application.getBeat(context));
        Application.putBeat(context, 10L);
        handler.update();
        assertTrue(Application.getBeat(context) >= 30L);
    }

}
