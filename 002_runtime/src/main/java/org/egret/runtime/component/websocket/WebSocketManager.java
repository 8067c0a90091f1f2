package org.egret.runtime.component.websocket;

import org.egret.runtime.core.AndroidNativePlayer;

/**
 * The game's web sockets, owned by one player.
 */
public class WebSocketManager {
    private final AndroidNativePlayer player;

    public WebSocketManager(AndroidNativePlayer player) {
        this.player = player;
    }
}
