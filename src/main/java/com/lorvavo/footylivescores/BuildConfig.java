package com.lorvavo.footylivescores;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
