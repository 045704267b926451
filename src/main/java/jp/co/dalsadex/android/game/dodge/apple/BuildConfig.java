package jp.co.dalsadex.android.game.dodge.apple;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
