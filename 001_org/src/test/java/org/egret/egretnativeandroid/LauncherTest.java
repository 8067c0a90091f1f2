package org.egret.egretnativeandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zensatia.sysdk.App;
import com.zensatia.sysdk.MainActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tests the launcher from inside its own package, where RuntimeLoader can be reached. Covers
 * installing the runtime jar from the assets and registering external interfaces before
 * initialize.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
  @After
  public void close() {
    App.close();
  }

  @Test
  public void runtimeJarIsReplacedOnlyWhenItsMd5Differs() throws Exception {
    MainActivity activity = App.launch(true).get();
    File jar = new File(activity.getFilesDir(), "runtime-dex.jar");
    byte[] asset;
    try (InputStream in = activity.getAssets().open("runtime-dex.jar")) {
      asset = in.readAllBytes();
    }
    // An old timestamp marks the file, and keeping that timestamp shows the matching jar was not
    // rewritten.
    jar.setLastModified(1000L);
    assertTrue(RuntimeLoader.installRuntimeJar(activity));
    assertEquals(1000L, jar.lastModified());

    // Different contents force a fresh copy from the assets, after which the "_temp" file is gone.
    Files.write(jar.toPath(), new byte[] {1, 2, 3});
    assertTrue(RuntimeLoader.installRuntimeJar(activity));
    assertArrayEquals(asset, Files.readAllBytes(jar.toPath()));
    assertFalse(new File(activity.getFilesDir(), "runtime-dex.jar_temp").exists());
  }

  @Test
  public void interfacesSetBeforeInitializeAreRegisteredAndPipedNamesRefused() throws Exception {
    MainActivity activity = App.launch(true).get();
    final List<String> heard = new ArrayList<String>();
    EgretNativeAndroid nativeAndroid = new EgretNativeAndroid(activity);
    nativeAndroid.setExternalInterface("early", new INativePlayer.INativeInterface() {
      @Override
      public void callback(String message) {
        heard.add("early " + message);
      }
    });
    nativeAndroid.setExternalInterface("a|b", new INativePlayer.INativeInterface() {
      @Override
      public void callback(String message) {
        heard.add("a|b " + message);
      }
    });
    // A call before initialize is not delivered. After initialize the early registration answers,
    // while the name containing "|" never does.
    App.game("early", "before");
    assertTrue(nativeAndroid.initialize("entry"));
    App.game("early", "after");
    App.game("a|b", "piped");
    assertEquals(List.of("early after"), heard);
  }
}
