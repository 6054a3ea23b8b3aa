package com.solrimex.shine;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.solrimex.shine";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 132362;
  public static final String VERSION_NAME = "2.5.10";
  // Field from build type: release
  public static final String BUILD_TIME = "2025.03.27-11:56:48";
  public static final String BUILD_VERSION = "120";
  public static final String PROJECT_ID = "universe";
  public static final String MAIN_PACKAGE_ID = "com.solrimex.shine";
  public static final int JS_BUILD_VERSION = 2139;
  public static final String UNISYSTEM_ID = "universe";
}
