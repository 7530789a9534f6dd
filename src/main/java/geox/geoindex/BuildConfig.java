package geox.geoindex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
