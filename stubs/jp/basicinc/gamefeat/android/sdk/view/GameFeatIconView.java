/*
 * Stand-in for the GameFeat SDK's icon-ad view, which no registry here serves: an inflatable view
 * that shows as a plain band where the layout puts it.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;

public class GameFeatIconView extends View {

    public GameFeatIconView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void addLoader(final GameFeatAppController controller) {
        Log.d("GameFeat", "addLoader");
    }

}
