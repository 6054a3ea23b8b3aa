package org.apache.weex;

/**
 * Auto-generated file. Do not modify.
 */
public final class BuildConfig {
  @Deprecated public static final String APPLICATION_ID = "org.apache.weex";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "0.28.0.1";
  public static final String LIBRARY_PACKAGE_NAME = "org.apache.weex";
  public static final boolean DEBUG = false;
  public static final boolean ENABLE_TRACE = false;
  public static final String JSInterpolatorName = "jsc";
  public static final String buildJavascriptFrameworkVersion = "0.29.7";
  public static final String buildVersion = "0.28.0.1";
}
