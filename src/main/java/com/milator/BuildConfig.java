package com.milator;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.milator.internethungary";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "internethungary";
  public static final int VERSION_CODE = 400030;
  public static final String VERSION_NAME = "1.4.2";
}
