package x.dating.api;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "x.dating.api";
  public static final String BUILD_TYPE = "release";
  public static final String API_URL_DE = "https://www.api-host.example/";
  public static final String API_URL_PR = "https://www.api-host.example/";
  public static final String AWS_URL_BASE = "https://media-bucket.example/";
  public static final String API_KEY_DE = "<API_KEY_DE>";
  public static final String API_KEY_PR = "<API_KEY_PR>";
  public static final String APP_TEMPLATE = "christian";
}
