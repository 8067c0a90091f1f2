package com.ssy185.sdk;

/**
 * Stand-in for the channel SDK's exit listener: the SDK hands the exit back to the game.
 */
public interface SuperSYExitListener {
  void onGameExit();
}
