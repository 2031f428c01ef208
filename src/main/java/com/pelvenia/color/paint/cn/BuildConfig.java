package com.pelvenia.color.paint.cn;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelvenia.colorful.pic.qa.matser.cn";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "douyin";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.1";
}
