/*
 * Keeps a player sprite inside a copy of the ground rectangle, centred on a point. Call init
 * first: until then the point is at (0, 0).
 */
package jp.co.dalsadex.android.game.dodge.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

public class Dodger {

  private static final float HALF = 0.5f;

  private final RectF ground;

  private final PointF point;

  private final Paint paint;

  private final Bitmap bitmap;

  private final int width;

  private final int height;

  public Dodger(RectF ground, Context context, int id) {
    this.ground = new RectF(ground);
    this.point = new PointF();
    this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    this.bitmap = BitmapFactory.decodeResource(context.getResources(), id);

    this.width = this.bitmap.getWidth();
    this.height = this.bitmap.getHeight();
  }

  public void init() {
    this.point.set(this.ground.centerX(), this.ground.centerY());
  }

  public void move(float x, float y) {
    float w = this.width * HALF;
    // Each axis is checked on its own and with strict bounds. A move that would push an edge onto
    // or past the ground keeps the old coordinate on that axis, so the sprite slides along a wall
    // instead of stopping.
    if (this.ground.left < x - w && this.ground.right > x + w) {
      this.point.x = x;
    }

    float h = this.height * HALF;
    if (this.ground.top < y - h && this.ground.bottom > y + h) {
      this.point.y = y;
    }
  }

  public void draw(Canvas canvas) {
    float l = this.point.x - this.width * HALF;
    float t = this.point.y - this.height * HALF;

    canvas.drawBitmap(this.bitmap, l, t, this.paint);
  }

  /**
   * Writes into the caller's rectangle, so nothing is allocated per frame. Obstacle checks
   * collisions against these bounds.
   */
  public void rect(RectF rectF) {
    float w = this.width * HALF;
    float h = this.height * HALF;

    rectF.set(this.point.x - w, this.point.y - h, this.point.x + w,
        this.point.y + h);
  }

}
