package com.ixrilin.wishbeen;

public final class BuildConfig
{
  public static final String APPLICATION_ID = "com.ixrilin.wishbeen.jeju";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "jeju";
  public static final int VERSION_CODE = 1101;
  public static final String VERSION_NAME = "2.5.24";
}
