package com.solraren.ainuo.activityb;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
