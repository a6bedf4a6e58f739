package com.tencent.tmgp.ttsg;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
