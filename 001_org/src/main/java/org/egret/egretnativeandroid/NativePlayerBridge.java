/*
 * Wraps the player and version-controller classes loaded from the runtime jar and calls them only
 * through reflection. The constructor creates the player and initializes it with the context and
 * options. It then calls static version-controller hooks and registers an interface counter;
 * create skips all of this for an empty key. Every public method does nothing when the player
 * class failed to load, and reflection failures are printed rather than thrown. Player methods are
 * invoked on playerInstance, while version-controller methods are static and invoked with a null
 * receiver.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.egret.runtime.launcherInterface.INativePlayer;

public class NativePlayerBridge {

  private final String TAG = "NativePlayer";
  /**
   * Null when the runtime jar could not supply the player class; every public method checks this
   * first.
   */
  private Class<?> playerClass = null;
  private Class<?> launcherClass = null;
  /**
   * Reset to null if initialization throws. Later calls on a null instance throw inside their own
   * try and are only printed.
   */
  private Object playerInstance = null;

  public NativePlayerBridge(Context context, HashMap<String, String> options, String nativeKey) {
    this.playerClass = RuntimeDexLoader.getNativePlayerClass(context);
    this.launcherClass = RuntimeDexLoader.getVersionControllerClass(context);
    if (this.playerClass == null) {
      Log.e("NativePlayer", "load AndroidNativePlayer failed.");
    } else {
      try {
        this.playerInstance = this.playerClass.newInstance();
        Method m =
            this.playerClass.getMethod("initAndSetCurrent", new Class[] {Context.class, HashMap.class});
        m.invoke(this.playerInstance, new Object[] {context, options});
        // Runs after the player is initialized. A version controller without disableLoadLibs is
        // accepted without any output.
        this.disableLoadLibs();
        // The key is passed as the token, in a JSON fragment that starts with a comma, so it is
        // meant to be appended to another JSON body.
        this.sendData("Native", ",\"token\":\"" + nativeKey + "\"", context);
        // Each interface call reported here is forwarded to the version controller unless the
        // message contains "@", so internal names such as "@onJSError" are left out.
        this
            .setRuntimeInterface("@interfaceCounter", new INativePlayer.INativeInterface() {
              @Override
              public void callback(String message) {
                if (!message.contains("@")) {
                  NativePlayerBridge.this.onExternalInterfaceCalled(message);
                }
              }
            });
      } catch (Exception e) {
        this.playerInstance = null;
        Log.e("NativePlayer", "init AndroidNativePlayer failed.");
        e.printStackTrace();
      }
    }

  }

  public static NativePlayerBridge create(Context context, HashMap<String, String> options,
                                          String nativeKey) {
    // An empty key yields null, which EgretNativeAndroid reports as broken libraries.
    return nativeKey.length() == 0 ? null : new NativePlayerBridge(context, options, nativeKey);
  }

  public void clearGameCache() {
    if (this.playerClass != null) {
      try {
        Method m = this.playerClass.getMethod("cleanGameCache");
        m.invoke(this.playerInstance);
      } catch (Exception e) {
        Log.e("NativePlayer", "clean game cache failed.");
        e.printStackTrace();
      }
    }

  }

  /**
   * The name is passed to setExternalInterfaceNames only after the player has accepted the
   * callback; a failed registration returns before that step.
   */
  public void setRuntimeInterface(String functionName, INativePlayer.INativeInterface callback) {
    if (this.playerClass != null) {
      try {
        Method m = this.playerClass.getMethod("setRuntimeInterface", new Class[] {String.class,
            INativePlayer.INativeInterface.class});
        m.invoke(this.playerInstance, new Object[] {functionName, callback});
      } catch (Exception e) {
        e.printStackTrace();
        return;
      }

      this.setExternalInterfaceNames(functionName);
    }

  }

  public void callEgretInterface(String functionName, String value) {
    if (this.playerClass != null) {
      try {
        Method m = this.playerClass.getMethod("callEgretInterface", new Class[] {String.class,
            String.class});
        m.invoke(this.playerInstance, new Object[] {functionName, value});
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  public void setGameExiting() {
    if (this.playerClass != null) {
      try {
        Method m = this.playerClass.getMethod("setGameExiting", new Class[] {Boolean.TYPE});
        m.invoke(this.playerInstance, new Object[] {Boolean.valueOf(true)});
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * Returns null when the class is missing, when the call fails, or when the player returns no
   * layout.
   */
  public FrameLayout getRootFrameLayout() {
    FrameLayout frameLayout = null;
    if (this.playerClass != null) {
      Object result = null;
      try {
        Method m = this.playerClass.getMethod("getFrameLayout");
        result = m.invoke(this.playerInstance);
      } catch (Exception e) {
        e.printStackTrace();
      }
      frameLayout = (FrameLayout) result;
    }

    return frameLayout;
  }

  public void pause() {
    if (this.playerClass != null) {
      try {
        Method m = this.playerClass.getMethod("pause");
        m.invoke(this.playerInstance);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  public void resume() {
    if (this.playerClass != null) {
      try {
        Method m = this.playerClass.getMethod("resume");
        m.invoke(this.playerInstance);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  public String[] getRuntimeVersions() {
    // The two defaults differ, so a player that is unloaded or whose call fails never passes the
    // equal-versions check in EgretNativeAndroid.
    String[] versions = new String[] {"0", "1"};
    if (this.playerClass == null) {
      return versions;
    } else {
      try {
        Method m = this.playerClass.getMethod("getRuntimeVersions");
        versions = (String[]) m.invoke(this.playerInstance);
      } catch (Exception e) {
        e.printStackTrace();
      }

      return versions;
    }
  }

  /**
   * Static hook on the version controller. A missing method is ignored without a stack trace,
   * unlike other failures.
   */
  private void disableLoadLibs() {
    if (this.launcherClass != null) {
      try {
        Method m = this.launcherClass.getMethod("disableLoadLibs");
        m.invoke(null, new Object[0]);
      } catch (NoSuchMethodException e) {
        ;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * Static call with a fixed three-argument signature; nothing happens when the version controller
   * did not load.
   */
  private void sendData(String reflectName, String videoHeaderData, Context context) {
    if (this.launcherClass != null) {
      try {
        Method m = this.launcherClass.getMethod("sendData", new Class[] {String.class, String.class, Context.class});
        m.invoke(null, new Object[] {reflectName, videoHeaderData, context});
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  private void setExternalInterfaceNames(String internalName) {
    if (this.launcherClass != null) {
      try {
        Method m = this.launcherClass.getMethod("setExternalInterfaceNames", new Class[] {String.class});
        m.invoke(null, new Object[] {internalName});
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * Called from the interface counter with the reported function name.
   */
  private void onExternalInterfaceCalled(String functionName) {
    if (this.launcherClass != null) {
      try {
        Method m = this.launcherClass.getMethod("onExternalInterfaceCalled", new Class[] {String.class});
        m.invoke(null, new Object[] {functionName});
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }
}
