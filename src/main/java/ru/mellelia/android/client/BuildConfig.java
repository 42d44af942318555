package ru.mellelia.android.client;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String VERSION_NAME = "1.7";
  public static final String DEFAULT_CONFIG_URL = "https://m.taxiservice.example/service/23/YOUR_SERVICE_KEY/client-config";
  public static final String GIT_HASH = "be103db";
  public static final boolean DEBUG_MODE = false;
  public static final int VERSION_CODE = 213007;
  public static final String APPLICATION_ID = "pro.icompass.taxi2412";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "s2412Webview";
  public static final String FLAVOR_sdk = "webview";
  public static final String FLAVOR_company = "s2412";
}
