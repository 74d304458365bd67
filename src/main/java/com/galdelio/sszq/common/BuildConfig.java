package com.galdelio.sszq.common;

/**
 * The framework module's build constants (a library module's generated BuildConfig).
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
