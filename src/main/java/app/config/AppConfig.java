/*
 * Holds build constants fixed at compile time next to mutable static fields for version, channel
 * and screen metrics, which stay null or zero until some caller assigns them.
 */
package app.config;

public final class AppConfig {
  public static final String PACKAGE_NAME = "com.dramevik.xiaoshuang";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String CHANNEL = "yingyongbao";
  public static final int VERSION_CODE = 64;
  public static final String VERSION_NAME = "44.0";

  // Filled at start by LoginActivity from the package and the display.
  public static String versionName;
  public static int versionCode;
  public static String packageName;
  public static String channel;
  public static int screenWidth;
  public static int screenHeight;
  public static float density;
  public static float dialogWidth;
}
