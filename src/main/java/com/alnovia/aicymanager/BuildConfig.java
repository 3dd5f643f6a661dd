package com.alnovia.aicymanager;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.alnovia.aicymanager";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 100000061;
  public static final String VERSION_NAME = "1.0.61";
  public static final String CARRIER = null;
  public static final boolean isChinaUnicom = false;
  public static final boolean isChinaMobile = false;
  public static final boolean isChinaTelecom = false;
  public static final boolean isInternational = false;
}
