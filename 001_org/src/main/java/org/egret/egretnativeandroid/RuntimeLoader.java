/*
 * Copies runtime-dex.jar from the app assets into the files directory and replaces the installed
 * copy only when its MD5 differs. The asset is first written to a temporary file, so an existing
 * jar stays intact until the new one is fully copied. The method returns false only when that copy
 * fails.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class RuntimeLoader {

  static boolean installRuntimeJar(Context context) {
    // Set before any class loading so that RuntimeDexLoader uses the app's installed native
    // library folder.
    RuntimeDexLoader.enableInstalledLibs();
    String filesPath = context.getFilesDir().getAbsolutePath();
    File jarFileTmp = new File(filesPath, "runtime-dex.jar_temp");
    if (jarFileTmp.exists()) {
      jarFileTmp.delete();
    }

    AssetManager am = context.getAssets();
    try (InputStream is = am.open("runtime-dex.jar");
        FileOutputStream fos = new FileOutputStream(jarFileTmp)) {
      int len = 0;
      byte[] bf = new byte[1024];
      for (len = is.read(bf); len > 0; len = is.read(bf)) {
        fos.write(bf, 0, len);
      }
      fos.flush();
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

    String newHash = FileHasher.md5OfFile(jarFileTmp);
    File jarFileOld = new File(filesPath, "runtime-dex.jar");
    if (jarFileOld.exists()) {
      String oldHash = FileHasher.md5OfFile(jarFileOld);
      // Equal hashes keep the existing jar and drop the fresh copy.
      if (oldHash.equals(newHash)) {
        jarFileTmp.delete();
        return true;
      }

      jarFileOld.delete();
    }
    // renameTo's result is not checked.
    jarFileTmp.renameTo(jarFileOld);
    // Passing false for ownerOnly marks the jar executable for all users, not only the app.
    jarFileOld.setExecutable(true, false);
    return true;
  }

}
