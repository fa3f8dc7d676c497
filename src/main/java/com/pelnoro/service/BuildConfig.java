package com.pelnoro.service;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.pelnoro.service";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "oppo";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  public static final String HTTP_HOST = "https://api-host.example";
  public static final String SHAN_YAN_APP_ID = "YOUR_SHAN_YAN_APP_ID";
  public static final String WXPAY_CALLBACK = "https://pay-callback.example";
}
