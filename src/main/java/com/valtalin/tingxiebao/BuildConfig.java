package com.valtalin.tingxiebao;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
