package com.tellato.sdmcplatformsctvapi;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
