package de.jalviria.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.jalviria.android";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 17103;
  public static final String VERSION_NAME = "1.7.1";
}
