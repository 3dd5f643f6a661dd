package com.alnovia.aicymanager.briefing;

/**
 * The briefing module's build flags (a release build, as the app's BuildConfig).
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
}
