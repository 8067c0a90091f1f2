/*
 * Turns script error messages from the native player into JSON reports and posts each one over
 * HTTP on a background thread. registerErrorListener installs a callback under the name
 * "@onJSError" on the player bridge. Each non-empty message goes first to any callback set through
 * setErrorCallback and then to buildReport. buildReport creates one ErrorReportBuilder lazily; it
 * collects package and device details once and wraps each message between a fixed JSON header and
 * footer. Nothing is posted once the context has been collected.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.egret.runtime.launcherInterface.INativePlayer;

public class BugReporter {
  /**
   * The target can be overridden through the system property egret.bugReportUrl; the property is
   * read once, when this reporter is created.
   */
  private final String reportUrl =
      System.getProperty("egret.bugReportUrl", "https://bug-cloud.egret.com/micro-bug.php");
  /**
   * Held weakly so that a reporter kept by the player does not keep the context alive. buildReport
   * checks it again on each call.
   */
  private WeakReference<Context> contextRef = null;
  private String uid = "";
  private String runtimeVersion = "";
  private ErrorReportBuilder reportBuilder = null;
  /**
   * Optional listener that sees each error message before it is reported; null means there is no
   * listener.
   */
  private INativePlayer.INativeInterface externalCallback = null;

  BugReporter(Context context, String uid, String runtimeVersion) {
    this.contextRef = new WeakReference<Context>(context);
    this.uid = uid;
    this.runtimeVersion = runtimeVersion;
  }

  void registerErrorListener(NativePlayerBridge nativePlayer) {
    INativePlayer.INativeInterface reportCallback = new INativePlayer.INativeInterface() {
      @Override
      public void callback(String jsonMessage) {
        // Null or empty messages are dropped without reaching the external callback or the server.
        if (jsonMessage != null && !jsonMessage.isEmpty()) {
          if (BugReporter.this.externalCallback != null) {
            BugReporter.this.externalCallback.callback(jsonMessage);
          }

          String build = BugReporter.this.buildReport(jsonMessage);
          if (!build.isEmpty()) {
            BugReporter.this.postReport(build);
          }
        }
      }
    };
    // EgretNativeAndroid sends its own "@onJSError" callbacks to setErrorCallback rather than to
    // the player, so this registration is not replaced later.
    nativePlayer.setRuntimeInterface("@onJSError", reportCallback);
  }

  void setErrorCallback(INativePlayer.INativeInterface callback) {
    this.externalCallback = callback;
  }

  /**
   * Each report gets its own new thread and is sent independently of the others. Any failure,
   * including a connect timeout after 5000 ms, is swallowed and that report is lost.
   */
  private void postReport(final String postData) {
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        try {
          URL url = new URL(reportUrl);
          HttpURLConnection con = (HttpURLConnection) url.openConnection();
          con.setConnectTimeout(5000);
          con.setRequestMethod("POST");
          con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
          // Content-Length counts the bytes that are written below.
          byte[] body = postData.getBytes();
          con.setRequestProperty("Content-Length", body.length + "");
          con.setRequestProperty("HOST", "bug-cloud.egret.com");
          con.setDoOutput(true);
          OutputStream out = con.getOutputStream();
          out.write(body);
          out.close();
          // The buffered request is sent only when the response is asked for.
          con.getResponseCode();
          con.disconnect();
        } catch (Exception ignored) {
        }
      }
    };
    Thread thread = new Thread(runnable);
    thread.start();
  }

  private String buildReport(String errorJson) {
    String report = "";
    // Without a live context no builder can be made, so the empty string is returned and the
    // caller skips posting.
    if (this.contextRef.get() != null) {
      if (this.reportBuilder == null) {
        this.reportBuilder =
            new ErrorReportBuilder(this.contextRef.get(), this.uid, this.runtimeVersion);
      }

      report = this.reportBuilder.wrapReport(errorJson);
    }

    return report;
  }

  /**
   * Built once per reporter. The header ends inside the open string value of stack_contents, and
   * the footer closes that string and the object, so the escaped message becomes that value.
   */
  class ErrorReportBuilder {
    private String reportHeader = "";
    private String reportFooter = "";

    ErrorReportBuilder(Context context, String uid, String runtime) {
      try {
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
        String appName = packageManager
            .getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        String appVersion = packageInfo.versionName;
        String buildVersion = packageInfo.versionCode + "";
        String device_id = "";
        // The telephony device id is read only when the phone-state permission is granted.
        // Otherwise, or when the id comes back null or empty, the wlan0 address from
        // MacAddressReader is used.
        if (packageManager
            .checkPermission("android.permission.READ_PHONE_STATE", packageName)
            == PackageManager.PERMISSION_GRANTED) {
          TelephonyManager tm =
              (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
          device_id = tm.getDeviceId();
        }

        if (device_id == null || device_id.isEmpty()) {
          device_id = MacAddressReader.getMacAddress(context);
        }

        String device_model = Build.MODEL + ";" + Build.BRAND;
        int system_version = Build.VERSION.SDK_INT;
        this.reportHeader = "{\"package_name\":\"" + packageName + "\",";
        this.reportHeader = this.reportHeader + "\"app_name\":\"" + appName + "\",";
        this.reportHeader = this.reportHeader + "\"build_version\":\"" + buildVersion + "\",";
        this.reportHeader = this.reportHeader + "\"app_version\":\"" + appVersion + "\",";
        this.reportHeader = this.reportHeader + "\"device\":\"android\",";
        this.reportHeader = this.reportHeader + "\"uid\":\"" + uid + "\",";
        this.reportHeader = this.reportHeader + "\"device_id\":\"" + device_id + "\",";
        this.reportHeader = this.reportHeader + "\"device_model\":\"" + device_model + "\",";
        this.reportHeader = this.reportHeader + "\"system_version\":\"" + system_version + "\",";
        this.reportHeader = this.reportHeader + "\"runtime_version\":\"" + runtime + "\",";
        this.reportHeader = this.reportHeader + "\"stack_contents\":\"";
        this.reportFooter = "\"}";
      } catch (Exception e) {
        this.reportFooter = "";
        this.reportHeader = "";
        e.printStackTrace();
      }

    }

    String wrapReport(String errorMessage) {
      // Backslashes and quotes are escaped, and newlines become the two characters \n, for
      // example "a\nb" becomes "a\\nb".
      String processedErrorMessage = errorMessage.replace("\\", "\\\\").replace("\"", "\\\"")
          .replaceAll("\n", "\\\\n");
      return this.reportHeader + processedErrorMessage + this.reportFooter;
    }
  }
}
