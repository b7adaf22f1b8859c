package com.melvatia.lbanma;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
