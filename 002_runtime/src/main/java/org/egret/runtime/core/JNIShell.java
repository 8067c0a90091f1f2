package org.egret.runtime.core;

import android.content.res.AssetManager;

/**
 * The engine's entries for the player's options and its creation.
 */
public class JNIShell {
    public static native void setLogLevel(int level);
    public static native void setOption(String key, String value);
    public static native void create(int width, int height);
    public static native void setJNIContext(AndroidNativePlayer player, AssetManager assets, String cachePath);
}
