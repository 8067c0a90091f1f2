package org.egret.runtime.core;

/**
 * The GL surface that the engine asks for: ES 2, RGBA 8888, depth 16, stencil 8.
 */
public enum GLConfig {
    CLIENT_VERSION(2),
    RED_SIZE(8),
    GREEN_SIZE(8),
    BLUE_SIZE(8),
    ALPHA_SIZE(8),
    DEPTH_SIZE(16),
    STENCIL_SIZE(8);

    public final int value;

    GLConfig(int value) {
        this.value = value;
    }
}
