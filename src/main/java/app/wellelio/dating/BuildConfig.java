package app.wellelio.dating;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "app.wellelio.dating";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 82;
  public static final String VERSION_NAME = "2.2.0";
  public static final String PAY_SKU_1_M = "cmeet_1m";
  public static final String PAY_SKU_3_M = "cmeet_3m";
  public static final String PAY_SKU_6_M = "cmeet_6m";
  public static final String PAY_SKU_BST_1 = "cmeet_boost_1";
  public static final String PAY_SKU_BST_5 = "cmeet_boost_5";
  public static final String PAY_SKU_BST_10 = "cmeet_boost_10";
}
