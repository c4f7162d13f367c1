package com.dorlalix;

/** Values that name this build to the licence API. */
public final class DorlaLixConstants {
    public static final String MINECRAFT_VERSION = "26.1";
    public static final String LOADER_NAME = "fabric";
    public static final String MOD_VERSION = "0.17.4";

    private DorlaLixConstants() {}
}
