package br.com.obtevo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.com.obtevo.comercialfutebolclube";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "comercialfutebolclube";
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "1.2.0";
  public static final String SERVER_URL = "https://api-server.example";
}
