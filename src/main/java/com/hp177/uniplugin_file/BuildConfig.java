package com.hp177.uniplugin_file;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.hp177.uniplugin_file";
  public static final String BUILD_TYPE = "debug";
}
