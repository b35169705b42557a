package com.ixtaro.izzixoemapi32.izzix32;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ixtaro.izzixoemapi32.izzix32";
  public static final String BUILD_TYPE = "release";
}
