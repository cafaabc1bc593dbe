package be.allavik.rainwidget_lib;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "be.allavik.rainwidget.donate";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "donate";
    public static final int VERSION_CODE = 2111000;
    public static final String VERSION_NAME = "2.11.1-20260807_095954";
}
