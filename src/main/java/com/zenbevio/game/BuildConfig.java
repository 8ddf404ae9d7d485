package com.zenbevio.game;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.examplestudio.unicorn.cooking.game";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleplay";
  public static final int VERSION_CODE = 20220104;
  public static final String VERSION_NAME = "7.0";
}
