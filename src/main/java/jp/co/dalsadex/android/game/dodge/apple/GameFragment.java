/*
 * Fragment that inflates the game layout and hands its root view to a GameManager, then forwards
 * resume, pause and back-press events to that manager. The manager is created in onViewCreated, so
 * until the view exists each forwarding method skips the call, and a back press is reported as
 * unhandled. Each time the view is recreated, a new manager replaces the previous one.
 */
package jp.co.dalsadex.android.game.dodge.apple;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class GameFragment extends Fragment implements GameActivity.BackPressedListener {

    private static final String LOG_TAG;

    private static final String LOG_MESSAGE_PREFIX;

    static {
        LOG_TAG = Application.PACKAGE_NAME;
        LOG_MESSAGE_PREFIX = GameFragment.class.getSimpleName();
    }

    public static GameFragment newInstance() {
        // Called by GameActivity.initFragment; the public no-argument constructor is also what the
        // framework uses when it recreates the fragment.
        return new GameFragment();
    }

    private GameManager manager;

    public GameFragment() {
        super();
        // Attaches an empty arguments bundle up front, so getArguments returns a bundle rather
        // than null.
        setArguments(new Bundle());
    }

    @Override
    public boolean onBackPressed() {
        // Returning false lets GameActivity fall back to the default back behaviour.
        return manager == null ? false : manager.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Application.isDebuggable()) {
            Log.d(LOG_TAG, LOG_MESSAGE_PREFIX + "#onCreate");
        }
    }

    @Override
    public void onDestroy() {
        if (Application.isDebuggable()) {
            Log.d(LOG_TAG, LOG_MESSAGE_PREFIX + "#onDestroy");
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Application.isDebuggable()) {
            Log.d(LOG_TAG, LOG_MESSAGE_PREFIX + "#onResume");
        }
        if (manager != null) {
            manager.onResume();
        }
    }

    @Override
    public void onPause() {
        if (Application.isDebuggable()) {
            Log.d(LOG_TAG, LOG_MESSAGE_PREFIX + "#onPause");
        }
        if (manager != null) {
            manager.onPause();
        }
        super.onPause();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        if (Application.isDebuggable()) {
            Log.d(LOG_TAG, LOG_MESSAGE_PREFIX + "#onCreateView");
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_game, container, false);
    }

    @Override
    public void onDestroyView() {
        if (Application.isDebuggable()) {
            Log.d(LOG_TAG, LOG_MESSAGE_PREFIX + "#onDestroyView");
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(final View view,
            final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (Application.isDebuggable()) {
            Log.d(LOG_TAG, LOG_MESSAGE_PREFIX + "#onViewCreated");
        }
        // The cast requires the root element of fragment_game to be a ViewGroup.
        ViewGroup container = (ViewGroup) view;
        Activity activity = getActivity();
        manager = new GameManager(activity, container);
    }

}
