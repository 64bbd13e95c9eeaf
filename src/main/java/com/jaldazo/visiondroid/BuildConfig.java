package com.jaldazo.visiondroid;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
