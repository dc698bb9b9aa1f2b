package com.torrador.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.torrador.app";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.1";
  // Setting: -Dtorrador.baseUrl=http://127.0.0.1:PORT/api/v1/ and -Dtorrador.pusherHost=127.0.0.1:PORT
  // point the app at the local stand-ins; without them the first values hold.
  public static final String BASE_URL = System.getProperty("torrador.baseUrl", "https://api.example/api/v1/");
  public static final String GOOGLE_WEB_CLIENT_ID = "YOUR_GOOGLE_WEB_CLIENT_ID";
  public static final String PUSHER_CLUSTER = "ap2";
  public static final String PUSHER_KEY = "YOUR_PUSHER_KEY";
  public static final String PUSHER_HOST = System.getProperty("torrador.pusherHost");
}
