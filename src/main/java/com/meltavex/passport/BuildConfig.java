package com.meltavex.passport;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.meltavex.passport";
  public static final String LIBRARY_PACKAGE_NAME = "com.meltavex.passport";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final String PROJECT_ID = "universe";
  public static final String UNISYSTEM_ID = "universe";
  public static final String MAIN_PACKAGE_ID = "com.meltavex.passport";
  public static final String BUILD_VERSION = "22";
  public static final String BUILD_TIME = "2023.10.26-14:27:27";
  public static final int VERSION_CODE = 65557;
  public static final String VERSION_NAME = "1.0.21";
  public static final int JS_BUILD_VERSION = 0;
}
