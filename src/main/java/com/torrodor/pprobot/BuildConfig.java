package com.torrodor.pprobot;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torrodor.pprobot";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 16;
  public static final String VERSION_NAME = "1.6";
  public static final String BUGLY_ID = "com.torrodor.pprobot";
  public static final boolean LOG_ENABLE = true;
  public static final String HOST_URL = "https://www.robot-host.example/pprobot/";
}
