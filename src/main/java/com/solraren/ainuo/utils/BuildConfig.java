package com.solraren.ainuo.utils;

public class BuildConfig {
    public static final boolean DEBUG = true;
}
