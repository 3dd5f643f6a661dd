package com.alnovia.agentapi.common;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.alnovia.agentapi.common";
  public static final String BUILD_TYPE = "debug";
}
