/*
 * Launches GameActivity through the full Robolectric lifecycle and checks the first screen: a
 * GameFragment in the container, a GameView, and the stage overlay, ad columns and run button all
 * showing.
 */
package jp.co.dalsadex.android.game.dodge.apple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void launchShowsGameWithOverlayAndAdPanel() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof GameFragment);
        assertTrue(activity.findViewById(R.id.view_game) instanceof GameView);
        // isShown is true only when the view and every ancestor are visible, so this also checks
        // the overlay's parents.
        assertTrue(activity.findViewById(R.id.view_stage_overlay).isShown());
        assertTrue(activity.findViewById(R.id.view_ad_columns).isShown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_stage_run).getVisibility());
    }

}
