package org.egret.egretnativeandroid;

/**
 * The key of this runtime build, read by the launcher from runtime-dex.jar.
 */
public class NativeKey {
    public static String getKey() {
        return "runtime-0.1.12";
    }
}
