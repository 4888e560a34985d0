package com.android.byodclient;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
