package obberen.app;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "obberen.app";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 255;
    public static final String VERSION_NAME = "2.5.5";
    public static final String OAK = "YOUR_OAK";
    public static final String UTSVersion = "46303741464437";
}
