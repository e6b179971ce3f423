package tu.freaky.crazytriple;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
