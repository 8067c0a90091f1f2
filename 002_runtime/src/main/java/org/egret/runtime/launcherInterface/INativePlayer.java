package org.egret.runtime.launcherInterface;

/**
 * The type that the launcher and the runtime share; the launcher hands its callbacks to the
 * runtime as INativeInterface.
 */
public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
