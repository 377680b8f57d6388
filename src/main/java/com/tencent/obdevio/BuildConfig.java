package com.tencent.obdevio;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
}
