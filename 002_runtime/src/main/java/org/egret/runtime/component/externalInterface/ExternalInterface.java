package org.egret.runtime.component.externalInterface;

import java.util.HashMap;

import org.egret.runtime.core.AndroidNativePlayer;
import org.egret.runtime.launcherInterface.INativePlayer;

/**
 * The interfaces between the game and the launcher, by name.
 */
public class ExternalInterface {
    private static final HashMap<String, INativePlayer.INativeInterface> callbacks =
            new HashMap<String, INativePlayer.INativeInterface>();

    public static void register(String key, INativePlayer.INativeInterface callback) {
        synchronized (callbacks) {
            callbacks.put(key, callback);
        }
    }

    public static void sendMessage(String key, String message) {
        nativeSendMessage(key, message);
    }

    public static void release() {
        synchronized (callbacks) {
            callbacks.clear();
        }
    }

    /**
     * Called by the engine when the game calls an interface by name. The callback runs on the UI
     * thread, as the launcher's callbacks touch views; a name with no callback is dropped.
     */
    public static void callFromGame(String key, final String message) {
        final INativePlayer.INativeInterface callback;
        synchronized (callbacks) {
            callback = callbacks.get(key);
        }
        AndroidNativePlayer player = AndroidNativePlayer.getCurrent();
        if (callback == null || player == null) {
            return;
        }
        player.runOnUiThread2(new Runnable() {
            @Override
            public void run() {
                callback.callback(message);
            }
        });
    }

    static native void nativeSendMessage(String key, String message);
}
