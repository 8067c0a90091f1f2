/*
 * Wraps one AndroidNativePlayer and passes each launcher call on to it or to its static interface
 * registry. initAndSetCurrent must run first, because the methods that read player throw a
 * NullPointerException before it.
 */
package org.egret.runtime.launcherInterface;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.HashMap;

import org.egret.runtime.core.AndroidNativePlayer;

/**
 * The entry that the launcher loads from runtime-dex.jar by name and drives by reflection.
 */
public class NativePlayer {
    private AndroidNativePlayer player;

    public NativePlayer() {
    }

    public void initAndSetCurrent(Context context, HashMap<String, String> options) {
        player = new AndroidNativePlayer(context, options);
        // setCurrent makes this player the one that static lookups reach, such as the game's calls
        // to launcher interfaces.
        AndroidNativePlayer.setCurrent(player);
    }

    public String[] getRuntimeVersions() {
        return player.getVersions();
    }

    public FrameLayout getFrameLayout() {
        return player.frameLayout;
    }

    public void setRuntimeInterface(String name, INativePlayer.INativeInterface callback) {
        AndroidNativePlayer.registerExternalInterface(name, callback);
    }

    public void callEgretInterface(String name, String value) {
        AndroidNativePlayer.sendExternalMessage(name, value);
    }

    public void pause() {
        player.onPause();
    }

    public void resume() {
        player.onResume();
    }

    public void cleanGameCache() {
        player.clearGameCache();
    }

    /**
     * Stops the engine: the player is released, its GL view destroyed.
     */
    public void setGameExiting(boolean exiting) {
        // false does nothing, and player is not cleared here, so later calls still reach the same
        // object.
        if (exiting) {
            player.release();
        }
    }
}
