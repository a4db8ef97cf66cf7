package hqt.apps.message.templates.free;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
