package com.galviza.android;

/**
 * Public class for looking up debug build.
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
