package x.dating.im;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "x.dating.im";
  public static final String BUILD_TYPE = "release";
  public static final String IM_DOMAIN = "203.0.113.1";
  public static final String IM_DOMAIN_DEG = "203.0.113.2";
}
