package com.caltelin.tabgame;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.caltelin.pavillon";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pavillon";
  public static final int VERSION_CODE = 2700;
  public static final String VERSION_NAME = "2.7.00";
}
