package com.velnerio.tv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velnerio.tv";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.17.1";
  public static final int VERSION_CODE = 8;
}
