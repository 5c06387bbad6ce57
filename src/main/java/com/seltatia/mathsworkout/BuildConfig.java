package com.seltatia.mathsworkout;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
