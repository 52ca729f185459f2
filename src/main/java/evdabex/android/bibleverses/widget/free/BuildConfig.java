package evdabex.android.bibleverses.widget.free;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
