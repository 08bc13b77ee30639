package com.soldelin.grepolis;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.soldelin.grepolis";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 54500;
  public static final String VERSION_NAME = "2.345.0";
}
