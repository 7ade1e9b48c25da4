package com.alvonia.wovo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.laborsolutions.wovo.chinese";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "chinaProd";
  public static final int VERSION_CODE = 75;
  public static final String VERSION_NAME = "2.4.7";
  // Field from product flavor: environment
  public static final String FLAVOR_environment = "prod";
  // Field from product flavor: region
  public static final String FLAVOR_region = "china";
}
