package org.egret.runtime.component.video;

/**
 * The screen size that the game's videos are laid out in.
 */
public class VideoHelper {
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public static void release() {
        screenWidth = 0;
        screenHeight = 0;
    }
}
