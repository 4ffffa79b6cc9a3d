package com.selbevio.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selbevio.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "defaultConfig";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.1028";
  public static final int packageType = 02;
}
