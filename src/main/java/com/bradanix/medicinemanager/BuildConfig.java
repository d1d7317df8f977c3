package com.bradanix.medicinemanager;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bradanix.medicinemanager";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.7.9";
  public static final int VERSION_CODE = 179;
}
