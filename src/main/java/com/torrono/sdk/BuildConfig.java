package com.torrono.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.torrono.sdk";
  public static final String BUILD_TYPE = "release";
  // Field from build type: release
  public static final String DOMAIN = "https://api.sdkhost.example";


  public static final String PARTNER_NAME = "Northwind";
  public static final String VERSION_NAME = "1.5.1.5";
}
