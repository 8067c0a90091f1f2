/*
 * Hosts an OpenGL ES surface that is also its own renderer, and drives the native engine's frames
 * on the GL thread at about 60 fps. UI-thread lifecycle calls set the paused flag under a lock and
 * queue native pause, resume or destroy onto the GL thread. surfaceLost covers the span before a
 * surface exists and the span while one is being destroyed. onDrawFrame keeps calling
 * nativeUpdate, pacing itself, until native code reports a change, then requests the next render.
 * Touches go to a TouchInputHandler.
 */
package org.egret.runtime.core;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.egret.runtime.component.touch.TouchInputHandler;

public class GLView extends GLSurfaceView implements GLSurfaceView.Renderer {
    /**
     * Guards paused and surfaceLost, which the UI thread and the GL thread both read and write.
     */
    private final Object lock = new Object();
    private boolean paused = false;
    private boolean surfaceLost = false;
    private boolean started = false;
    private TouchInputHandler inputHandler;
    public GLView(Context context, boolean transparent) {
        super(context);

        configure(transparent);
    }

    private void configure(boolean transparent) {

        // GLSurfaceView requires the client version and config chooser before setRenderer, and the
        // render mode after it.
        setEGLContextClientVersion(GLConfig.CLIENT_VERSION.value);
        setFocusableInTouchMode(true);
        setEGLConfigChooser(GLConfig.RED_SIZE.value, GLConfig.GREEN_SIZE.value, GLConfig.BLUE_SIZE.value,
                GLConfig.ALPHA_SIZE.value, GLConfig.DEPTH_SIZE.value, GLConfig.STENCIL_SIZE.value);
        if(transparent) {
            getHolder().setFormat(PixelFormat.TRANSLUCENT);// 透明
            // Puts the translucent surface above the window so content behind it shows through.
            setZOrderOnTop(true);
        }

        setRenderer(this);
        setDebugFlags(DEBUG_CHECK_GL_ERROR);
        // Frames are drawn only on request, so onDrawFrame and onResume must keep calling
        // requestRender.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        paused = false;
        // No frame is drawn until onSurfaceCreated clears this flag.
        surfaceLost = true;

        inputHandler = new TouchInputHandler();

        lastFrameTime = System.nanoTime();
        nativeInit();
    }

    void destroy() {
        synchronized (lock) {
            paused = true;
        }
        // The flag stops drawing at once, while native teardown runs on the GL thread.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeDestroy();
            }
        });
    }

    @Override
    public void onResume() {
        // The GL thread is resumed before work is queued to it. paused is cleared only after
        // nativeResume, and requestRender restarts the frame loop.
        super.onResume();
        queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeResume();
                synchronized (lock) {
                    paused = false;
                }
                requestRender();
            }
        });
    }

    @Override
    public void onPause() {
        // Set synchronously so a running frame loop exits at its next check, before nativePause
        // runs.
        synchronized (lock) {
            paused = true;
        }
        queueEvent(new Runnable() {
            @Override
            public void run() {
                nativePause();
            }
        });
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Set while the superclass tears the surface down, so the frame loop returns instead of
        // updating.
        synchronized (lock) {
            surfaceLost = true;
        }
        super.surfaceDestroyed(holder);
        synchronized (lock) {
            surfaceLost = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        inputHandler.handleTouch(e);
        // Every touch is consumed.
        return true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The surface can be created again later; started ensures nativeStart runs only the first
        // time.
        if(!started) {
            nativeStart();
            started = true;
        }
        synchronized (lock) {
            surfaceLost = false;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        nativeResizeSurface(width, height);
    }

    /**
     * 帧频间隔，即60fps
     */
    private final long frameIntervalNanos = 1000000000L / 60L;

    /**
     * 上一次渲染时间
     */
    private long lastFrameTime;

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (lock) {
            if (paused || surfaceLost) {
                return;
            }
        }

        boolean isRenderDirty = nativeUpdate();

        while (true) {
            long frameIntervalDeltaNanos = System.nanoTime() - lastFrameTime;
            if (frameIntervalDeltaNanos < frameIntervalNanos) {
                try {
                    // Sleeps for the rest of the interval in whole milliseconds; for example, with
                    // 5 ms elapsed, 11,666,666 ns truncates to 11 ms.
                    Thread.sleep((frameIntervalNanos - frameIntervalDeltaNanos) / 1000000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            lastFrameTime = System.nanoTime();
            // A change ends this frame so the buffer is swapped, and the next frame is requested.
            // Otherwise the loop updates again without swapping, checking the pause and surface
            // state after each update.
            if (isRenderDirty) {
                requestRender();
                break;
            }
            isRenderDirty = nativeUpdate();
            synchronized (lock) {
                if (paused || surfaceLost) {
                    return;
                }
            }
        }
    }

    static native void nativeInit();
    static native void nativeDestroy();
    static native void nativeStart();
    static native void nativeResume();
    static native void nativePause();
    static native void nativeResizeSurface(int width, int height);
    static native boolean nativeUpdate();
}
