/*
 * Loads three classes from runtime-dex.jar in the app's files directory and caches them in static
 * fields for the life of the process. Each getter calls loadClasses until a load succeeds.
 * initialized becomes true only after the key and player classes load, so an early failure is
 * retried on the next getter call. enableInstalledLibs must be called before the first load to
 * change where native libraries are searched.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.File;

public class RuntimeDexLoader {

  private static Class<?> nativeKeyClass = null;
  private static Class<?> nativePlayerClass = null;
  private static Class<?> versionControllerClass = null;
  private static boolean initialized = false;
  private static boolean useInstalledLibs = false;

  public RuntimeDexLoader() {
  }

  static Class<?> getNativeKeyClass(Context context) {
    if (!initialized) {
      loadClasses(context);
    }

    return nativeKeyClass;
  }

  static Class<?> getNativePlayerClass(Context context) {
    if (!initialized) {
      loadClasses(context);
    }

    return nativePlayerClass;
  }

  static Class<?> getVersionControllerClass(Context context) {
    if (!initialized) {
      loadClasses(context);
    }

    return versionControllerClass;
  }

  static void enableInstalledLibs() {
    useInstalledLibs = true;
  }

  private static void loadClasses(Context context) {
    String filesPath = context.getFilesDir().getAbsolutePath();
    String jarPath = filesPath + "/runtime-dex.jar";
    String nativeLibPath = filesPath + "/lib/";
    String libPath;
    if (useInstalledLibs) {
      File file = new File(jarPath);
      // The jar's parent is the files directory and that folder's parent is the app data
      // directory. So for files at /data/data/pkg/files, native libraries are looked for in
      // /data/data/pkg/lib/.
      libPath = file.getParentFile().getParent();
      nativeLibPath = libPath + "/lib/";
    }
    DexClassLoader dexClassLoader;
    try {
       // The files directory also serves as the output folder for optimized dex, and the app's own
       // class loader is the parent.
       dexClassLoader = new DexClassLoader(jarPath, filesPath, nativeLibPath, context
          .getClass().getClassLoader());
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
    try {
      nativeKeyClass = dexClassLoader.loadClass("org.egret.egretnativeandroid.NativeKey");
    } catch (Exception e) {
      nativeKeyClass = null;
      Log.e("NativeDexLoader", " need dex format jar");
      e.printStackTrace();
      return;
    }
    try {
      nativePlayerClass =
          dexClassLoader.loadClass("org.egret.runtime.launcherInterface.NativePlayer");
    } catch (Exception e) {
      nativePlayerClass = null;
      Log.e("NativeDexLoader", "need dex format jar");
      e.printStackTrace();
      return;
    }

    // A missing version controller is logged but still lets initialized become true. It is
    // therefore not retried, and its getter keeps returning null.
    try {
      versionControllerClass = dexClassLoader
          .loadClass("org.egret.launcher.versioncontroller1_0.VersionController");
    } catch (Exception e) {
      versionControllerClass = null;
      Log.e("NativeDexLoader", "need dex format jar.");
      e.printStackTrace();
    }

    initialized = true;
  }
}
