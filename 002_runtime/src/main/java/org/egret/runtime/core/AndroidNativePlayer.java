/*
 * Hosts the runtime inside an Android app. The constructor releases any earlier player, hooks the
 * application's activity callbacks, applies options, creates the native engine and builds a
 * FrameLayout holding a GLView and an input box. A static currentPlayer is the handle other
 * components reach through getCurrent and getCurrentContext. The constructor does not set it, so
 * setCurrent must be called. release tears the components down and clears that handle, and the
 * destruction of the hosting activity triggers release through the lifecycle listener.
 */
package org.egret.runtime.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.egret.runtime.component.FPSBoard.FPSBoard;
import org.egret.runtime.component.alert.EgretAlertDialog;
import org.egret.runtime.component.device.DeviceMonitor;
import org.egret.runtime.component.device.MemoryUsageInfo;
import org.egret.runtime.component.externalInterface.ExternalInterface;
import org.egret.runtime.component.file.FileOperation;
import org.egret.runtime.component.inputBox.CustomEdittextLayout;
import org.egret.runtime.component.video.VideoHelper;
import org.egret.runtime.component.websocket.WebSocketManager;
import org.egret.runtime.launcherInterface.INativePlayer;

public class AndroidNativePlayer {
    private final String version = "0.1.12";
    private GLView glView;
    /**
     * Static, so at most one player is reachable at a time.
     */
    private static AndroidNativePlayer currentPlayer = null;
    private ActivityLifecycleListener lifecycleCallbacks;
    private Context context;
    private WebSocketManager webSocketManager;
    private String cachePath;
    private EgretAlertDialog alertDialog = null;
    private CustomEdittextLayout inputBox = null;
    private DeviceMonitor deviceMonitor = null;
    /**
     * Public because other components, such as font loading, take the context and assets from it.
     */
    public FrameLayout frameLayout;

    /**
     * Set by release; onResume and onPause do nothing once it is true.
     */
    public boolean destroyed = false;

    public AndroidNativePlayer(Context context, HashMap<String, String> options) {
        // The earlier player's teardown only runs because currentPlayer is still set when release
        // calls destroy.
        if (currentPlayer != null) {
            Log.e("AndroidNativePlayer", "_currentNativePlayer != null");
            currentPlayer.release();
            currentPlayer = null;
        }

        lifecycleCallbacks = new ActivityLifecycleListener();
        Application application = (Application) context.getApplicationContext();
        // Registered on the application, so the listener sees every activity's destruction.
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);

        this.context = context;
        // Default cache location; the "cachePath" option can replace it. It must be set before
        // initNative, which passes it to native code.
        this.cachePath = this.context.getFilesDir().getAbsolutePath();

        boolean transparent = false;
        String frameworkVersion = "";
        boolean showFPS = false;
        // Any "egret.showFPS" key turns the FPS board on whatever its value. Unknown keys are
        // forwarded to native code. A non-numeric log level throws NumberFormatException out of
        // the constructor.
        for (Map.Entry<String, String> kvp : options.entrySet()) {
            String key = kvp.getKey();
            switch (key) {
                case "egret.showFPS":
                    showFPS = true;
                    break;
                case "transparent":
                    if (kvp.getValue().equals("1")) {
                        transparent = true;
                    }
                    break;
                case "egret.frameworkVersion":
                    frameworkVersion = kvp.getValue();
                    break;
                case "cachePath":
                    cachePath = kvp.getValue();
                    break;
                case "egret.setLogLevel":
                    JNIShell.setLogLevel(Integer.valueOf(kvp.getValue()));
                    break;
                default:
                    JNIShell.setOption(key, kvp.getValue());
            }
        }

        glView = new GLView(context, transparent);

        // The design size is the full display size in pixels.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int designWidth = metrics.widthPixels;
        int designHeight = metrics.heightPixels;

        // Runs after the GLView is built, so the GLView's own nativeInit comes before
        // JNIShell.create.
        initNative(designWidth, designHeight);

        VideoHelper.setScreenSize(designWidth, designHeight);

        webSocketManager = new WebSocketManager(this);
        frameLayout = new FrameLayout(context);
        frameLayout.addView(glView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        inputBox = new CustomEdittextLayout(context, this);
        frameLayout.addView(inputBox);
        // The input box gets the layout it was added to.
        inputBox.setFrameLayout(frameLayout);
        alertDialog = new EgretAlertDialog();
        deviceMonitor = new DeviceMonitor();
        deviceMonitor.register(context);
        FPSBoard.init(showFPS, context, frameLayout, frameworkVersion);
        MemoryUsageInfo.register(context);
    }

    /**
     * Marks the player destroyed even when destroy finds no current player and skips the teardown.
     */
    public void release() {
        this.destroyed = true;
        this.destroy();
    }

    public static void setCurrent(AndroidNativePlayer player) {
        currentPlayer = player;
        Log.d(">>>>>", "setCurrent");
    }

    public static AndroidNativePlayer getCurrent() {
        return currentPlayer;
    }

    public static Context getCurrentContext() {
        if (currentPlayer != null && currentPlayer.frameLayout != null) {
            return currentPlayer.frameLayout.getContext();
        }

        return null;
    }

    static {
        // Loaded when the class initialises, so the library is in place before the constructor's
        // native calls.
        System.loadLibrary("egret");
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found; for example, a theme wrapper
     * around an Activity yields that Activity. A chain that ends without an Activity yields null.
     */
    private static Activity getActivityFromContext(Context context) {
        if (context == null) {
            return null;
        }

        if (context instanceof Activity) {
            return (Activity) context;
        }

        if (context instanceof ContextWrapper) {
            return getActivityFromContext(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    public static Activity getCurrentActivity() {
        return getActivityFromContext(getCurrentContext());
    }

    public WebSocketManager getWebSocketManager() {
        return webSocketManager;
    }

    /**
     * Requires the constructor's context to be an Activity, otherwise the cast throws.
     */
    public void runOnUiThread2(Runnable runnable) {
        if (context != null) {
            ((Activity) context).runOnUiThread(runnable);
        }
    }

    public void initNative(int width, int height) {
        JNIShell.create(width, height);
        AssetManager assets = context.getResources().getAssets();
        JNIShell.setJNIContext(this, assets, cachePath);
    }

    /**
     * Tears down only while a current player is set. glView.destroy runs first so native shutdown
     * is queued on the GL thread before the other components go. The finally block clears
     * currentPlayer even if unregistering the callbacks fails.
     */
    private void destroy() {
        if (currentPlayer != null) {
            Log.d("AndroidNativePlayer", "Begin of destroy player");

            glView.destroy();

            this.cleanAlert();

            ExternalInterface.release();

            frameLayout.removeView(glView);

            MemoryUsageInfo.unregister(context);

            FPSBoard.release();

            inputBox.release();

            deviceMonitor.unregister(context);

            VideoHelper.release();
            try {
                Application application = (Application) context.getApplicationContext();
                application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                currentPlayer = null;
                Log.d("AndroidNativePlayer", "End of destroy player");
            }
        }
    }

    public void onResume() {
        if (currentPlayer != null) {
            if (!destroyed) {
                glView.onResume();
            }
        }
    }

    public void onPause() {
        if (currentPlayer != null) {
            if (!destroyed) {
                glView.onPause();
            }
        }

    }

    /**
     * Deletes everything under the cache path's games directory.
     */
    public void clearGameCache() {
        File root = new File(cachePath + "/games/");
        FileOperation.delete(root);
    }

    /**
     * Only the destruction callback acts; the others are required by the interface.
     */
    class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (AndroidNativePlayer.currentPlayer != null) {
                // Compares the destroyed activity with the one reached from the player's
                // FrameLayout context.
                if (activity.equals(AndroidNativePlayer.getCurrentActivity())) {
                    AndroidNativePlayer.currentPlayer.release();
                }
            }
        }

    }

    /**
     * Registration is static and works without a current player. Messages sent while no player is
     * current are dropped.
     */
    public static void registerExternalInterface(String key, INativePlayer.INativeInterface callback) {
        ExternalInterface.register(key, callback);
    }

    public static void sendExternalMessage(String key, String message) {
        if (currentPlayer != null)
            ExternalInterface.sendMessage(key, message);
    }


    public String[] getVersions() {
        // Pairs this class's version with the one FPSBoard reports.
        return new String[]{version, FPSBoard.getRuntimeVersion()};
    }

    public void cleanAlert() {
        alertDialog.dismiss();
    }

    public void showAlert(final String input) {
        alertDialog.show(input);
    }

}
