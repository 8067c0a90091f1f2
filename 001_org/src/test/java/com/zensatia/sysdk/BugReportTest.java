/*
 * Checks that a script error the game reports through the "@onJSError" interface reaches the
 * callback registered for that name and is also posted as a JSON report to the loopback bug
 * receiver that App sets up. Each test clears the receiver's report list, launches the activity
 * and registers a callback that records into heard. It then calls in as the game does and waits on
 * the receiver with awaitReports.
 */
package com.zensatia.sysdk;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BugReportTest {
  /**
   * Each entry reads "name: message", so the assertions also show which of several callbacks heard
   * a call.
   */
  private final List<String> heard = new ArrayList<String>();

  @After
  public void close() {
    App.close();
  }

  private INativePlayer.INativeInterface callback(final String name) {
    return new INativePlayer.INativeInterface() {
      @Override
      public void callback(String message) {
        heard.add(name + ": " + message);
      }
    };
  }

  /**
   * Waits up to five seconds for at least count reports. wait(100) needs the list's lock and gives
   * it up while waiting, so reports can still be added, and the loop checks again every 100 ms.
   * The copy is made under the lock, so reports that arrive later don't change what the caller
   * checks. On timeout fewer reports come back and the caller's size assertion fails.
   */
  private static List<String> awaitReports(int count) throws InterruptedException {
    List<String> reports = App.bugReceiver.reports;
    synchronized (reports) {
      long end = System.currentTimeMillis() + 5000;
      while (reports.size() < count && System.currentTimeMillis() < end) {
        reports.wait(100);
      }
      return new ArrayList<String>(reports);
    }
  }

  @Test
  public void aScriptErrorReachesTheCallbackAndIsReported() throws Exception {
    App.bugReceiver.reports.clear();
    MainActivity activity = App.launch(true).get();
    App.nativeAndroid(activity).setExternalInterface("@onJSError", callback("set"));
    String error = "SyntaxError: Invalid regular expression: /\"\\d(/: Unterminated group\n    at main.js:10";
    App.game("@onJSError", error);
    assertEquals(List.of("set: " + error), heard);

    List<String> reports = awaitReports(1);
    assertEquals(1, reports.size());
    JSONObject report = new JSONObject(reports.get(0));
    assertEquals("com.zensatia.sysdk", report.getString("package_name"));
    assertEquals("sysdk", report.getString("app_name"));
    assertEquals("1.0", report.getString("app_version"));
    assertEquals("1", report.getString("build_version"));
    assertEquals("android", report.getString("device"));
    assertEquals("runtime-0.1.12", report.getString("uid"));
    assertEquals("0.1.12", report.getString("runtime_version"));
    assertEquals("35", report.getString("system_version"));
    assertEquals(android.os.Build.MODEL + ";" + android.os.Build.BRAND, report.getString("device_model"));
    assertEquals(error, report.getString("stack_contents"));
  }

  @Test
  public void anEmptyErrorIsDroppedAndALaterCallbackReplacesTheEarlierOne() throws Exception {
    App.bugReceiver.reports.clear();
    MainActivity activity = App.launch(true).get();
    EgretNativeAndroid nativeAndroid = new EgretNativeAndroid(activity);
    nativeAndroid.setExternalInterface("@onJSError", callback("early"));
    nativeAndroid.initialize("entry");
    // The empty message produces neither a callback nor a report, so only "a" and "b" are counted,
    // one report each.
    App.game("@onJSError", "");
    App.game("@onJSError", "a");
    // Registering the same name again replaces the earlier callback, so "b" is heard only as
    // "late".
    nativeAndroid.setExternalInterface("@onJSError", callback("late"));
    App.game("@onJSError", "b");
    assertEquals(List.of("early: a", "late: b"), heard);
    assertEquals(2, awaitReports(2).size());
    // The pause gives a late third report time to arrive; the count staying at two shows the empty
    // error was never posted.
    Thread.sleep(200);
    assertEquals(2, App.bugReceiver.reports.size());
  }
}
