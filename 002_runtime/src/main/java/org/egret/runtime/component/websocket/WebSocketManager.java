package org.egret.runtime.component.websocket;

import org.egret.runtime.core.AndroidNativePlayer;

/**
 * The game's web sockets, owned by one player.
 */
public class WebSocketManager {
    public WebSocketManager(AndroidNativePlayer player) {
    }
}
