package com.talretix.onehourclassroom;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.talretix.onehourclassroom";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "baidu_N05";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "1.3.0";
  public static final boolean LOG_DEBUG = false;
}
