package com.dorvarex.ihavespeaker;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
