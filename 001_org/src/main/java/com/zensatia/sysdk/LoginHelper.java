/*
 * Keeps the login state used by the activity's login flow and supplies two helpers for it: a toast
 * that can be raised from any thread and a blocking HTTP GET. User ID, token, channel ID, the
 * login flag, the handler and the toast text are all static, so every caller of instance() sees
 * the same values.
 */
package com.zensatia.sysdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class LoginHelper {

  private static LoginHelper instance = null;

  public static final boolean DEBUG = false;
  /**
   * The sysdk.loginCheckUrl system property overrides the default, and the activity appends its
   * query string to this value.
   */
  public static final String CP_LOGIN_CHECK_URL = System.getProperty("sysdk.loginCheckUrl",
      "https://portal.example:9001/openGame/getSglyqhefUserLoginStatus.htm");

  public class OderId {
    public String orderId;
    public int retry;
  }

  static String userID = "";
  static String token = "";
  static String channelID = "";
  static boolean bLogined = false;
  static Handler handler = null;
  static String message = "";
  boolean isQuerying = false;
  Object lock = new Object();
  List<OderId> orderIds = new ArrayList<OderId>();


  /**
   * Built lazily on the first call. If construction throws, the error is printed and null is
   * returned, and the next call tries again.
   */
  public static LoginHelper instance() {
    if (instance == null) {
      try {
        instance = new LoginHelper();
      } catch (Throwable e) {
        new Exception("don't find the necessary configuration file").printStackTrace();
      }
      return instance;
    } else {
      return instance;
    }
  }

  public boolean isLogin() {
    return bLogined;
  }

  public void setLogin(boolean login) {
    bLogined = login;
  }

  public String getUserID() {
    return userID;
  }

  public String getToken() {
    return token;
  }

  public void setOnlineUser(String uid, String key) {
    userID = uid;
    token = key;
  }

  public String getChannelID() {
    return channelID;
  }

  public void setChannelID(String cID) {
    channelID = cID;
  }

  public boolean isDebug() {
    return DEBUG;
  }

  /**
   * Stores the text in the shared message field and posts code 1 to a handler on the main looper,
   * so it works from worker threads. The handler reads message only when it runs.
   */
  public static void showMessage(String msg, final Context context) {
    message = msg;
    prepareHandler(context);
    handler.sendEmptyMessage(1);
  }

  /**
   * The handler is created once and keeps the Context of the first caller.
   */
  static void prepareHandler(final Context context) {
    if (handler == null) {
      handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
          if (msg.what == 1) {
            Toast.makeText(context, message,
                Toast.LENGTH_SHORT).show();
          }
        }
      };
    }
  }

  public Handler getHandler(final Context context) {
    prepareHandler(context);
    return handler;
  }

  /**
   * Blocks the caller, so run it off the main thread. It returns the body with its lines joined
   * without separators, or null on any exception, including an HTTP error status that makes
   * getInputStream throw.
   */
  public static String executeHttpGet(String urlString) {  //如果该带参数，自己写链接
    String result = null;
    URL url = null;
    HttpURLConnection connection = null;
    InputStreamReader in = null;
    try {
      url = new URL(urlString);
      connection = (HttpURLConnection) url.openConnection();
      connection.setReadTimeout(5000);  //设置读取超时时间为5000毫秒
      in = new InputStreamReader(connection.getInputStream());
      BufferedReader buffer = new BufferedReader(in);  //使用字符缓冲流读取数据
      String inputLine = null;
      StringBuffer strBuffer = new StringBuffer();
      while ((inputLine = buffer.readLine()) != null) {
        strBuffer.append(inputLine);
      }
      result = strBuffer.toString();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (connection != null) {
        connection.disconnect();  //断开连接
      }
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return result;
  }

}
