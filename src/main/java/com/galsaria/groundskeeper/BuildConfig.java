package com.galsaria.groundskeeper;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
