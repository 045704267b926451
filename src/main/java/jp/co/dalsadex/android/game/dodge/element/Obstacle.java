/*
 * Runs one falling or rising sprite that enters from the top or bottom edge of the ground with a
 * random drift. update advances it each frame. Once the next position leaves the ground, a
 * one-thread executor respawns it through init after a delay. While that executor is set, draw
 * hides the sprite and isCollision reports no hit. update, draw, isCollision and the respawn task
 * all lock this object, because the respawn runs on another thread.
 */
package jp.co.dalsadex.android.game.dodge.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Obstacle {

  private static final float HALF = 0.5f;

  private final Context context;

  private final RectF ground;

  private final int width;

  private final int height;

  private final Bitmap bitmap;

  private final PointF point;

  private final PointF move;

  private final Paint paint;

  private final RectF dodgerRect;

  private final Runnable runnable;

  public enum From {
    ABOVE, BELOW
  };

  private From from;

  private final Random random;

  private ScheduledExecutorService executor;

  public Obstacle(RectF ground, Context context, int id) {
    this.context = context;
    this.ground = new RectF(ground);
    this.random = new Random();

    this.point = new PointF();
    this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.move = new PointF();
    this.dodgerRect = new RectF();

    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inMutable = true;
    Bitmap temp = BitmapFactory.decodeResource(context.getResources(), id,
        options);

    // These are the decoded size, so width and height match the bitmap as loaded.
    this.width = options.outWidth;
    this.height = options.outHeight;

    Matrix matrix = new Matrix();
    // The sprite is mirrored horizontally, or not, at random. This happens once per obstacle, not
    // on each respawn.
    matrix.preScale(this.random.nextBoolean() ? 1 : -1, 1);
    this.bitmap = Bitmap.createBitmap(temp, 0, 0, this.width, this.height,
        matrix, true);

    this.runnable = new ScheduledRunnable();
  }

  public synchronized void init() {
    this.from = this.random.nextBoolean() ? From.ABOVE : From.BELOW;
    float x = this.ground.width() * this.random.nextFloat();
    // x falls anywhere from 0 up to the ground width. ABOVE starts on the top edge and BELOW on
    // the bottom edge.
    float y = From.ABOVE.equals(this.from) ? 0 : this.ground.height();
    this.point.set(x, y);

    float density = this.context.getResources().getDisplayMetrics().density;
    float moveX = this.random.nextFloat() * 5 * density;
    // The speed scales with screen density. At density 2, the drift is up to 10 px and the
    // vertical step up to 40 px per update.
    float moveY = this.random.nextFloat() * 20 * density;
    this.move.set(this.random.nextBoolean() ? moveX : -moveX, moveY);
  }

  public synchronized boolean update() {
    // The horizontal step is subtracted. A negative moveX from init therefore drifts the sprite
    // right.
    float x = this.point.x - this.move.x;
    float y = From.ABOVE.equals(this.from) ? this.point.y + this.move.y
        : this.point.y - this.move.y;

    // RectF.contains excludes the right and bottom edges. A BELOW start at the ground height
    // becomes inside only after the first upward step.
    if (this.ground.contains(x, y)) {
      this.point.set(x, y);
    } else {
      schedule();
    }

    // Tests the attempted y, even when it was rejected. It is true only when that y is at or above
    // the top edge, 0.
    return !(0 < y);
  }

  public synchronized void draw(Canvas canvas) {
    if (this.executor == null) {
      float l = this.point.x - this.width * HALF;
      float t = this.point.y - this.height * HALF;

      canvas.drawBitmap(this.bitmap, l, t, this.paint);
    }
  }

  /**
   * Only the obstacle's centre point is tested against the dodger's bounds, so a partial overlap
   * of the two bitmaps does not count.
   */
  public synchronized boolean isCollision(Dodger dodger) {
    dodger.rect(this.dodgerRect);

    return this.executor != null ? false : this.dodgerRect.contains(
        this.point.x, this.point.y);
  }

  private void schedule() {
    // update calls this on every frame while out of bounds. The null check keeps it to one pending
    // respawn.
    if (this.executor == null) {
      this.executor = Executors.newScheduledThreadPool(1);
      // nextInt(3) gives a delay of 0, 1 or 2 seconds.
      this.executor.schedule(this.runnable, this.random.nextInt(3),
          TimeUnit.SECONDS);
    }
  }

  private final class ScheduledRunnable implements Runnable {

    @Override
    public void run() {
      // Runs on the executor thread, so it holds the obstacle as update, draw and isCollision do.
      synchronized (Obstacle.this) {
        // The executor is shut down and cleared after init. Until then, draw and isCollision keep
        // skipping the sprite.
        Obstacle.this.executor.shutdown();
        Obstacle.this.init();

        Obstacle.this.executor = null;
      }
    }

  }

}
