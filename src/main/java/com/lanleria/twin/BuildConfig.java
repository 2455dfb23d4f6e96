package com.lanleria.twin;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
