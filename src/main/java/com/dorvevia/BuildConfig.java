package com.dorvevia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
