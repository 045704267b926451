/*
 * Application subclass that exposes the package name and the debug flag to the other classes. It
 * also stores a single long value under one key in the default shared preferences.
 */
package jp.co.dalsadex.android.game.dodge.apple;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class Application extends android.app.Application {

    private static final String LOG_TAG;

    private static final String LOG_MESSAGE_PREFIX;

    protected static final String PACKAGE_NAME;

    static {
        // PACKAGE_NAME is assigned first because LOG_TAG is copied from it.
        PACKAGE_NAME = Application.class.getPackage().getName();
        LOG_TAG = PACKAGE_NAME;
        LOG_MESSAGE_PREFIX = Application.class.getSimpleName();
    }

    private static final String KEY_PREFERENCE_BEAT = "KEY_PREFERENCE.BEAT";

    protected static boolean isDebuggable() {
        return BuildConfig.DEBUG;
    }

    protected static void putBeat(final Context context, final long beat) {
        final String key = KEY_PREFERENCE_BEAT;
        // apply writes the edit asynchronously, so this returns before the value is persisted to
        // disk.
        getSharedPreferences(context).edit().putLong(key, beat).apply();
    }

    protected static long getBeat(final Context context) {
        final String key = KEY_PREFERENCE_BEAT;
        // Yields 0 when no value has been stored yet.
        return getSharedPreferences(context).getLong(key, 0);
    }

    private static SharedPreferences getSharedPreferences(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (isDebuggable()) {
            Log.e(LOG_TAG, LOG_MESSAGE_PREFIX + "#onCreate");
        }
    }

}
