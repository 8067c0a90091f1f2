/*
 * Public entry point that hosts the native game player in an Android activity. The constructor
 * fills an EgretNativeConfig with defaults, which the caller may change before initialize.
 * initialize turns the config into an option map, installs the runtime jar, loads the player
 * through NativePlayerBridge, checks that the jar and native versions match, and starts a
 * BugReporter. Interfaces set before initialize are queued and registered during it; later ones go
 * straight to the player. pause and resume do nothing before a player exists, while
 * getRootFrameLayout, callExternalInterface and exitGame need initialize to have created the
 * player.
 */
package org.egret.egretnativeandroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer;

public class EgretNativeAndroid {

  private Context context;
  private NativePlayerBridge nativePlayer;
  private String runtimeVersion = "";
  public EgretNativeConfig config;
  private BugReporter bugReporter;
  /**
   * Set only at the end of a successful initialize. It decides whether setExternalInterface queues
   * a callback or registers it at once.
   */
  private boolean initialized;
  /**
   * Interfaces registered before initialize, keyed by function name; a later call with the same
   * name replaces the earlier callback.
   */
  private HashMap<String, INativePlayer.INativeInterface> externalInterfaces =
      new HashMap<String, INativePlayer.INativeInterface>();

  /**
   * 用于初始化Egret
   * @param context android Context
   */
  public EgretNativeAndroid(Context context) {
    this.context = context;
    this.initialized = false;
    this.config = new EgretNativeConfig();
    this.config.showFPS = true;
    this.config.fpsLogTime = 30;
    this.config.disableNativeRender = false;
    this.config.enableGLBatch = false;
    this.config.clearCache = false;
    this.config.loadingTimeout = 0;
    // The game cache defaults to the app's internal files directory.
    this.config.cachePath = context.getFilesDir().getAbsolutePath();
    this.config.preloadPath = "";
    this.config.transparentGameView = false;

    this.config.renderLabelWithFreeType = false;
  }

  public boolean checkGlEsVersion() {
    ActivityManager am = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
    ConfigurationInfo info = am.getDeviceConfigurationInfo();
    // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means OpenGL ES 2.0
    // or higher.
    return info.reqGlEsVersion >= 0x20000;
  }

  /**
   * 用于初始化Egret
   * @param entry Egret的入口类名
   * @return 返回是否初始化成功
   */
  public boolean initialize(String entry) {
    HashMap<String, String> options = new HashMap<String, String>();
    options.put("Entry", entry);
    // The timeout is kept in seconds and passed in milliseconds: 30 becomes "30000", and the
    // default 0 becomes "0".
    options.put("loadingTimeout", this.config.loadingTimeout * 1000L + "");
    // egret.showFPS is added only when enabled; when the key is absent, the FPS display is off.
    if (this.config.showFPS) {
      options.put("egret.showFPS", "true");
    }
    options.put("egret.fpsLogTime", Long.valueOf(this.config.fpsLogTime).toString());
    options.put("nativeRender", this.config.disableNativeRender ? "NO" : "YES");
    options.put("nativeGLBatch", this.config.enableGLBatch ? "YES" : "NO");
    options.put("cachePath", this.config.cachePath);
    options.put("preloadPath", this.config.preloadPath);
    options.put("transparent", this.config.transparentGameView ? "1" : "0");
    options.put("renderLabelWithFreeType", this.config.renderLabelWithFreeType ? "1" : "0");
    ((Activity) this.context).getWindow()
        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    // The soft-input call just above casts the context, so initialize needs an Activity context.
    boolean initiated;
    // installRuntimeJar fails only when the jar asset cannot be copied. It also switches
    // RuntimeDexLoader to the app's installed native library folder.
    if (!RuntimeLoader.installRuntimeJar(this.context)) {
      Log.w("EgretNative", "Libs not found.");
      initiated = false;
    } else {
      String nativeKey = this.readNativeKey();
      // create returns null for an empty key. A bridge whose player failed to load is still
      // returned, and its versions then fail the check below.
      this.nativePlayer = NativePlayerBridge.create(this.context, options, nativeKey);
      if (this.nativePlayer == null) {
        Log.w("EgretNative", "Libs are broken.");
        initiated = false;
      } else {
        String[] versions = this.nativePlayer.getRuntimeVersions();
        // The jar and the native library each report a version. Both must be present and equal;
        // otherwise initialization fails and the player stays created but unused.
        if (versions.length >= 2 && versions[0].equals(versions[1])) {
          this.runtimeVersion = versions[0];
          if (this.config.clearCache) {
            this.nativePlayer.clearGameCache();
          }

          Iterator<Map.Entry<String, INativePlayer.INativeInterface>> iter =
              this.externalInterfaces.entrySet().iterator();
          // The native key also serves as the uid in error reports.
          this.bugReporter = new BugReporter(this.context, nativeKey, this.runtimeVersion);
          this.bugReporter.registerErrorListener(this.nativePlayer);

          while (iter.hasNext()) {
            Map.Entry<String, INativePlayer.INativeInterface> mapEntry = iter.next();
            String function = mapEntry.getKey();
            // A queued "@onJSError" callback is attached to the bug reporter rather than the
            // player, so the reporter's own error hook stays in place.
            if (function.equals("@onJSError")) {
              this.bugReporter.setErrorCallback(mapEntry.getValue());
            } else {
              this.nativePlayer.setRuntimeInterface(function, mapEntry.getValue());
            }
          }

          this.initialized = true;
          initiated = true;
        } else {
          Log.w("EgretNative", "Versions of jar and so are different.");
          initiated = false;
        }
      }
    }

    return initiated;
  }

  /**
   * 返回Egret引擎的画布
   * @return 返回Egret引擎的画布
   */
  public FrameLayout getRootFrameLayout() {
    return this.nativePlayer.getRootFrameLayout();
  }

  /**
   * 返回Egret引擎的版本号
   * @return 返回Egret引擎的版本号
   */
  public String getRuntimeVersion() {
    return this.runtimeVersion;
  }

  /**
   * 暂停引擎
   */
  public void pause() {
    if (this.nativePlayer != null) {
      this.nativePlayer.pause();
    }

  }

  /**
   * 恢复引擎
   */
  public void resume() {
    if (this.nativePlayer != null) {
      this.nativePlayer.resume();
    }

  }

  /**
   * 为Egret引擎设置回调，初始化之前设置的回调在初始化时注册
   * @param function 回调的函数名，其中@onJSError为错误信息的回调
   * @param callback 回调
   */
  public void setExternalInterface(String function, INativePlayer.INativeInterface callback) {
    // Names containing "|" are rejected with only a warning.
    if (function.contains("|")) {
      Log.w("EgretNative", "function name (" + function + ") have illegal character");
    } else if (this.initialized) {
      if (function.equals("@onJSError")) {
        this.bugReporter.setErrorCallback(callback);
      } else {
        this.nativePlayer.setRuntimeInterface(function, callback);
      }
    } else {
      // Before initialize the callback is only stored; initialize registers it.
      this.externalInterfaces.put(function, callback);
    }

  }

  /**
   * 调用js相应方法
   */
  public void callExternalInterface(String functionName, String value) {
    this.nativePlayer.callEgretInterface(functionName, value);
  }

  /**
   * 退出游戏
   */
  public void exitGame() {
    this.nativePlayer.setGameExiting();
  }

  /**
   * Calls the static getKey of the runtime's key class. If that class is missing or the call
   * throws, the result stays "unknown".
   */
  private String readNativeKey() {
    String result = "unknown";
    Class<?> nativeKeyClass = RuntimeDexLoader.getNativeKeyClass(this.context);

    try {
      Method getKeyMethod = nativeKeyClass.getMethod("getKey");
      result = (String) getKeyMethod.invoke(null);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  /**
   * Inner class, so each instance belongs to an EgretNativeAndroid. initialize reads its fields
   * once, so changes made afterwards have no effect.
   */
  public class EgretNativeConfig {
    public boolean showFPS;
    public int fpsLogTime;
    public boolean disableNativeRender;
    public boolean enableGLBatch;
    public boolean clearCache;
    public long loadingTimeout; //讀條超時秒數
    public boolean transparentGameView;
    public String cachePath;
    public String preloadPath;
    public boolean renderLabelWithFreeType;

    public EgretNativeConfig() {
    }
  }
}
