package com.tb.fuliba;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
