/*
 * Passes the system's memory-trim levels to the engine through one static callback object
 * registered on the application context, so it does not depend on any single activity. onLowMemory
 * is reported as the strongest level.
 */
package org.egret.runtime.component.device;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Tells the engine when the system asks the app to trim its memory.
 */
public class MemoryUsageInfo {
    private static final ComponentCallbacks2 callbacks = new ComponentCallbacks2() {
        @Override
        public void onTrimMemory(int level) {
            nativeTrimMemory(level);
        }

        @Override
        public void onConfigurationChanged(Configuration configuration) {
        }

        @Override
        public void onLowMemory() {
            nativeTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        }
    };

    public static void register(Context context) {
        // Both register and unregister go through getApplicationContext, so the same object is
        // added to and removed from one context, whichever context the caller passes.
        context.getApplicationContext().registerComponentCallbacks(callbacks);
    }

    public static void unregister(Context context) {
        context.getApplicationContext().unregisterComponentCallbacks(callbacks);
    }

    static native void nativeTrimMemory(int level);
}
