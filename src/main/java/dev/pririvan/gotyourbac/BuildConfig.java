package dev.pririvan.gotyourbac;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
