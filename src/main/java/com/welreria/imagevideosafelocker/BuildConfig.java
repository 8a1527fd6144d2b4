package com.welreria.imagevideosafelocker;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
