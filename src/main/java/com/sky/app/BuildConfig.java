package com.sky.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "quanora.sky.sport";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 180;
  public static final String VERSION_NAME = "4.5.8";
}
