package com.zensatia.sysdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import com.ssy185.sdk.SuperSYSDK;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.component.externalInterface.ExternalInterface;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubs.BugReceiver;
import stubs.LoginServer;

/**
 * Starts MainActivity as Android does, with the game's servers as loopback stand-ins, and plays
 * the engine's part: the game's calls in, and what reached the engine (its log) out.
 */
public class App {
  public static final LoginServer loginServer;
  public static final BugReceiver bugReceiver;
  private static ActivityController<MainActivity> controller = null;

  static {
    try {
      loginServer = new LoginServer(0);
      bugReceiver = new BugReceiver(0);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    System.setProperty("sysdk.loginCheckUrl", loginServer.url());
    System.setProperty("egret.bugReportUrl", bugReceiver.url());
  }

  /** Builds MainActivity through its whole start, on a device with or without OpenGL ES 2.0. */
  public static ActivityController<MainActivity> launch(boolean glEs2) {
    Context context = RuntimeEnvironment.getApplication();
    ConfigurationInfo info = new ConfigurationInfo();
    info.reqGlEsVersion = glEs2 ? 0x20000 : 0;
    shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
        .setDeviceConfigurationInfo(info);
    SuperSYSDK sdk = SuperSYSDK.getInstance();
    sdk.answerPaid(false);
    sdk.payments.clear();
    sdk.extraData.clear();
    sdk.lifecycle.clear();
    LoginHelper.instance().setLogin(false);
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    return controller;
  }

  /** Destroys the activity, as Android does when it is left, which releases its player. */
  public static void close() {
    if (controller != null && !controller.get().isDestroyed()) {
      controller.destroy();
    }
    controller = null;
  }

  public static EgretNativeAndroid nativeAndroid(MainActivity activity) throws Exception {
    Field field = MainActivity.class.getDeclaredField("nativeAndroid");
    field.setAccessible(true);
    return (EgretNativeAndroid) field.get(activity);
  }

  /** The game calls an interface by name, as the engine does. */
  public static void game(String name, String message) {
    ExternalInterface.callFromGame(name, message);
  }

  /** What the engine was told, in order. */
  public static List<String> engine() {
    List<String> calls = new ArrayList<String>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("egret")) {
      calls.add(item.msg);
    }
    return calls;
  }

  /** Runs the main looper until the engine has been told a call starting with prefix. */
  public static String awaitEngine(String prefix) throws InterruptedException {
    for (int i = 0; i < 200; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      for (String call : engine()) {
        if (call.startsWith(prefix)) {
          return call;
        }
      }
      Thread.sleep(25);
    }
    fail("the engine was not told " + prefix + ": " + engine());
    return null;
  }
}
