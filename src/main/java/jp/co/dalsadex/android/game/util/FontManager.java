/*
 * Builds a Typeface from a font file bundled in assets, picked by enum. A new Typeface is made on
 * each call.
 */
package jp.co.dalsadex.android.game.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {

  public enum Type {

    BOLD("fonts/Ubuntu-B.ttf");

    private final String path;

    private Type(String path) {
      this.path = path;
    }

  }

  private FontManager() {
    super();
  }

  public static Typeface get(Context context, Type type) {
    return Typeface.createFromAsset(context.getAssets(), type.path);
  }

}
