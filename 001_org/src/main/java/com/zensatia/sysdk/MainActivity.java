/*
 * Hosts an Egret native game and connects it to the SuperSY SDK for login, payment, role data and
 * exit. onCreate starts the SDK, shows a loading bar that a worker thread animates, and loads the
 * game page. When the game calls onLogin, the bar stops and the SDK login opens. A successful SDK
 * login is checked against the server on another thread, and the result travels as a MessageId
 * code to the main-thread handler, which tells the game through loginOk, loginFailed or
 * loginChange.
 */
package com.zensatia.sysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ssy185.sdk.PayParams;
import com.ssy185.sdk.SuperSYExitListener;
import com.ssy185.sdk.SuperSYInitListener;
import com.ssy185.sdk.SuperSYSDK;
import com.ssy185.sdk.UserExtraData;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
  private EgretNativeAndroid nativeAndroid;
  private ProgressBar progressBar;
  private View loading_view;
  private TextView textView;
  private WindowManager.LayoutParams loading_Params;
  /**
   * The loading thread writes this in doWork and onLogin writes it too, while the handler reads
   * it. It is volatile so the loading loop sees the 100 that onLogin sets.
   */
  private volatile int barValue;
  private static boolean hasNavigationBar = false;
  private final String TAG = "MainActivity";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This must come before any content is added, which initLoadingView and initGame do below.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    hasNavigationBar = checkDeviceHasNavigationBar(getApplicationContext());
    Log.i("hdyfl", String.valueOf(hasNavigationBar));
    initSDK();
    initLoadingView();
    initGame();
  }

  /**
   * One listener receives every SDK result. Login changes are posted to handler as MessageId
   * codes, so the game is called from the main looper.
   */
  public void initSDK() {
    SuperSYSDK.getInstance().init(this, new SuperSYInitListener() {
      @Override
      public void onInitResult(int code, String msg) {
        Log.d("SuperSYSDK", "init result.code:" + code + ";msg:" + msg);
        // Code 1 is success and code 2 is failure. Any other code is only logged.
        switch (code) {
          case 2:
            Toast.makeText(MainActivity.this, "初始化失败", Toast.LENGTH_LONG).show();
            break;

          case 1:
            Toast.makeText(MainActivity.this, "初始化成功", Toast.LENGTH_LONG).show();
            break;

          default:
            break;
        }
      }

      @Override
      public void onPayResult(int code, String msg) {
        Log.d("SuperSYSDK", "pay result. code:" + code + ";msg:" + msg);
        // Codes 10, 11, 33 and 34 show success, failure, cancel and unknown-error toasts. Other
        // codes are only logged.
        switch (code) {
          case 10:
            Toast.makeText(MainActivity.this, "支付成功", Toast.LENGTH_LONG).show();
            break;

          case 11:
            Toast.makeText(MainActivity.this, "支付失败", Toast.LENGTH_LONG).show();
            break;

          case 33:
            Toast.makeText(MainActivity.this, "支付取消", Toast.LENGTH_LONG).show();
            break;

          case 34:
            Toast.makeText(MainActivity.this, "未知错误", Toast.LENGTH_LONG).show();
            break;

          default:
            break;
        }
      }

      @Override
      public void onLoginResult(int code, String userID, String token) {
        // Code 4 is success and code 5 is failure. Other codes are ignored.
        switch (code) {
          case 5:
            Toast.makeText(MainActivity.this, "登录失败", Toast.LENGTH_LONG).show();
            break;

          case 4:
            Log.d("userID", userID);
            LoginHelper helper = LoginHelper.instance();
            if (helper != null) {
              // A success while already logged in under a different ID counts as an account
              // change, so the game gets loginChange before the new user is checked.
              if (helper.isLogin()) {
                if (!helper.getUserID().equals(userID)) {
                  handler.sendEmptyMessage(MessageId.MESSAGE_LOGIN_CHANGE);
                }
              }
              // The ID and token are stored first because LoginCheck builds its query from the
              // stored values through createLoginURL.
              helper.setOnlineUser(userID, token);
            }
            LoginCheck(userID, token);
            Log.e("zensatia", "onLoginSuccess");
            break;

          default:
            break;
        }
      }

      @Override
      public void onLogout() {
        // Tells the game the account left, then reopens the SDK login so the next login arrives in
        // onLoginResult.
        handler.sendEmptyMessage(MessageId.MESSAGE_LOGIN_CHANGE);
        SuperSYSDK.getInstance().login(MainActivity.this);
      }

      @Override
      public void onSwitchAccount(String userID, String token) {
        handler.sendEmptyMessage(MessageId.MESSAGE_LOGIN_CHANGE);
        SuperSYSDK.getInstance().login(MainActivity.this);
      }
    });
  }

  /**
   * Runs on a new thread because executeHttpGet blocks. The request uses the ID and token stored
   * in LoginHelper, not these arguments. State 1 in the reply sets the login flag and channel ID
   * and posts MESSAGE_LOGIN, and any other reply posts MESSAGE_LOGIN_FAILED.
   */
  public void LoginCheck(final String userID, final String token) {
    Log.e("sqly72f", "LoginCheck user:" + userID);
    new Thread() {
      public void run() {
        super.run();
        LoginHelper helper = LoginHelper.instance();
        if (helper == null) {
          // This runs on the worker thread, so the toast goes through the main looper.
          LoginHelper.showMessage("Error, helper为null", MainActivity.this);
        } else {
          // DEBUG is a constant false in LoginHelper, so this branch, which skips the request,
          // runs only if that constant is changed.
          if (helper.isDebug()) {
            helper.setLogin(true);
            handler.sendEmptyMessage(MessageId.MESSAGE_LOGIN);
          } else {
            String url = null;
            try {
              // createLoginURL supplies ?userID=...&token=..., with both values URL-encoded in
              // UTF-8.
              url = LoginHelper.CP_LOGIN_CHECK_URL + createLoginURL();
              Log.e("sqly72f", "LoginCheck url:" + LoginHelper.CP_LOGIN_CHECK_URL);
            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
            }
            if (url != null) {
              String result = LoginHelper.executeHttpGet(url);
              try {
                // A null body from a failed request skips parsing and goes to the failure branch.
                // Text that is not JSON makes GetJSON throw a RuntimeException, which is caught
                // below.
                JSONObject jsonResult = result != null ? JSONUtil.GetJSON(result) : null;
                Log.e("sqly72f", "LoginCheck result:" + result);
                // Example: {"state":1,"data":{"channelID":"c7"}} logs in with channel c7, while
                // state 0 fails.
                if (result != null && jsonResult != null && jsonResult.getInt("state") == 1) {
                  helper.setLogin(true);
                  helper.setChannelID(jsonResult.getJSONObject("data").getString("channelID"));
                  handler.sendEmptyMessage(MessageId.MESSAGE_LOGIN);
                } else {
                  helper.setLogin(false);
                  handler.sendEmptyMessage(MessageId.MESSAGE_LOGIN_FAILED);
                }
              } catch (JSONException | RuntimeException e) {
                // A reply without state or channel id, or no JSON at all, fails the login.
                e.printStackTrace();
                helper.setLogin(false);
                handler.sendEmptyMessage(MessageId.MESSAGE_LOGIN_FAILED);
              }
            }
          }
        }
      }
    }.start();
  }

  /**
   * Configures the player, registers the game's callbacks, then loads the game page. Without
   * OpenGL ES 2.0, or if initialize fails, the content view is never set and only the toast and
   * the loading view remain.
   */
  private void initGame() {
    nativeAndroid = new EgretNativeAndroid(this);
    if (!nativeAndroid.checkGlEsVersion()) {
      Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
      return;
    }

    /**
     * Set the option of whether to display FPS.
     */
    nativeAndroid.config.showFPS = false;
    /**
     * Sets the log period of FPS.
     * */
    nativeAndroid.config.fpsLogTime = 30;

    /**
     * Set whether to use the webView component.
     */
    nativeAndroid.config.disableNativeRender = true;
    /**
     * Set whether to clean up old caches at launch.
     */
    nativeAndroid.config.clearCache = false;
    /**
     * 设置loadingTimeout为0不进行超时处理，直到启动结束为止
     * Set loadingTimeout to 0 then there is no startup timeout detection and will waiting until the startup completes
     * */
    nativeAndroid.config.loadingTimeout = 0;

    setExternalInterfaces();

    String url = "https://portal.example:9002/datacenter/dcapi/client/zensatia_client.htm";
    if (!nativeAndroid.initialize(url)) {
      Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
      return;
    }
    // setContentView replaces what initLoadingView added, so the loading view is added again on
    // top of the game layout.
    setContentView(nativeAndroid.getRootFrameLayout());
    addContentView(loading_view, loading_Params);
  }

  /**
   * Bound to the main looper, so the loading thread and LoginCheck post MessageId codes here to
   * update views and call into the game.
   */
  private Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MessageId.MESSAGE_BAR_VALUE:
          // Shows the current barValue, which may have moved on since the message was sent.
          progressBar.setProgress(barValue);
          break;
        case MessageId.MESSAGE_LOGIN:
          Toast.makeText(MainActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
          // Builds the loginOk payload. userid and token are URL-encoded in UTF-8, and via carries
          // the channel ID from the server check.
          JSONObject json = new JSONObject();
          LoginHelper helper = LoginHelper.instance();
          try {
            json.put("os", "android");
            json.put("userid", URLEncoder.encode(helper.getUserID(), "utf-8"));
            json.put("pid", "YOUR_PID");
            json.put("appid", "YOUR_APP_ID");
            json.put("via", helper.getChannelID());
            json.put("token", URLEncoder.encode(helper.getToken(), "utf-8"));
          } catch (JSONException e) {
            e.printStackTrace();
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }
          nativeAndroid.callExternalInterface("loginOk", json.toString());
          break;
        case MessageId.MESSAGE_LOGIN_FAILED:
          Toast.makeText(MainActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
          nativeAndroid.callExternalInterface("loginFailed", "loginFailed");
          break;
        // This code is sent for logout, for an account switch and for a login under a different
        // user ID.
        case MessageId.MESSAGE_LOGIN_CHANGE:
          Toast.makeText(MainActivity.this, "账号退出", Toast.LENGTH_SHORT).show();
          nativeAndroid.callExternalInterface("loginChange", "loginChange");
          break;
        case MessageId.MESSAGE_INIT_GAME:
          initGame();
          break;
      }
    }


  };

  /**
   * Puts the view at the bottom centre and starts the thread that animates it. The thread never
   * touches views itself and goes through handler instead.
   */
  private void initLoadingView() {
    loading_Params = new WindowManager.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    loading_Params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    LayoutInflater inflater = LayoutInflater.from(this);
    loading_view = inflater.inflate(R.layout.loading_view, null);
    addContentView(loading_view, loading_Params);
    progressBar = loading_view.findViewById(R.id.bar);
    textView = loading_view.findViewById(R.id.textLoading);
    progressBar.setProgress(0);
    textView.setText(R.string.txt_loading);
    barValue = 0;
    // Cycles the loading bar until onLogin sets barValue to 100
    new Thread() {
      public void run() {
        super.run();
        while (barValue < 100) {
          doWork();
          // One message is sent per step, so the bar is redrawn about 20 times a second.
          handler.sendEmptyMessage(MessageId.MESSAGE_BAR_VALUE);
        }
      }
    }.start();
  }

  /**
   * Steps barValue through 1, 2, ..., 99 and then 0 instead of 100, so one sweep is 100 steps of
   * 50 ms, about 5 seconds.
   */
  private void doWork() {
    // Synchronized with onLogin's 100, which is then never lost or wrapped back to 0.
    synchronized (this) {
      barValue++;
      if (barValue == 100) {
        barValue = 0;
      }
    }
    // The sleep is outside the lock, so onLogin is not held up for 50 ms.
    try {
      Thread.sleep(50);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * This method and the lifecycle methods below pass each event to the SDK as well as to the
   * superclass, with the SDK first. The exceptions are onPause and onResume, which call super
   * first.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    SuperSYSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    SuperSYSDK.getInstance().onBackPressed();
    super.onBackPressed();
  }

  @Override
  public void onStart() {
    SuperSYSDK.getInstance().onStart();
    super.onStart();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pauses the game engine with the activity, and onResume resumes it.
    if (nativeAndroid != null) {
      nativeAndroid.pause();
    }
    SuperSYSDK.getInstance().onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (nativeAndroid != null) {
      nativeAndroid.resume();
    }

    SuperSYSDK.getInstance().onResume();
  }

  @Override
  public void onNewIntent(Intent newIntent) {
    SuperSYSDK.getInstance().onNewIntent(newIntent);
    super.onNewIntent(newIntent);
  }

  @Override
  public void onStop() {
    SuperSYSDK.getInstance().onStop();
    super.onStop();
  }

  @Override
  public void onDestroy() {
    SuperSYSDK.getInstance().onDestroy();
    super.onDestroy();
  }

  @Override
  public void onRestart() {
    SuperSYSDK.getInstance().onRestart();
    super.onRestart();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    SuperSYSDK.getInstance().onConfigurationChanged(newConfig);
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    SuperSYSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  /**
   * Registers the names the game calls with a string argument. Except onLogin, each parses the
   * string as JSON and passes it on. onGameStart, onEnterServer, onCreateRole and onLevelUp submit
   * role data as types 3, 1, 2 and 4.
   */
  private void setExternalInterfaces() {
    nativeAndroid.setExternalInterface("onLogin", new INativePlayer.INativeInterface() {
      @Override
      public void callback(String message) {
        Log.e("qgly72f", "set external interfalce onlogin");
        synchronized (MainActivity.this) {
          barValue = 100;
        }
        if (loading_view != null) {
          loading_view.setVisibility(View.GONE);
        }
        // The SDK login starts only when the game asks for it, and its result arrives in
        // onLoginResult.
        SuperSYSDK.getInstance().login(MainActivity.this);
      }
    });

    nativeAndroid.setExternalInterface("onPay", new INativePlayer.INativeInterface() {
      @Override
      public void callback(String message) {
        try {
          Log.e("sqly72f", "onPay:" + message);
          // If a key that onRecharge reads is missing, JSONException is thrown here and no payment
          // starts.
          onRecharge(JSONUtil.GetJSON(message));
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });

    nativeAndroid.setExternalInterface("onGameStart", new INativePlayer.INativeInterface() {
      @Override
      public void callback(String message) {
        try {
          Log.e("sqly72f", "onGameStart:" + message);
          sendRoleData(JSONUtil.GetJSON(message), 3);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });

    nativeAndroid.setExternalInterface("onEnterServer", new INativePlayer.INativeInterface() {
      @Override
      public void callback(String message) {
        try {
          Log.e("sqly72f", "onEnterServer:" + message);
          sendRoleData(JSONUtil.GetJSON(message), 1);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });

    nativeAndroid.setExternalInterface("onCreateRole", new INativePlayer.INativeInterface() {
      @Override
      public void callback(String message) {
        try {
          Log.e("sqly72f", "onCreateRole:" + message);
          sendRoleData(JSONUtil.GetJSON(message), 2);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });

    nativeAndroid.setExternalInterface("onLevelUp", new INativePlayer.INativeInterface() {
      @Override
      public void callback(String message) {
        try {
          Log.e("sqly72f", "onLevelUp:" + message);
          sendRoleData(JSONUtil.GetJSON(message), 4);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Copies the listed keys into UserExtraData and submits it with the given type. A missing or
   * mistyped key throws before submitExtraData, so nothing is sent. The role ID comes from the key
   * roldID, and roleLevel is read as a string here but as an int in onRecharge.
   */
  private void sendRoleData(JSONObject jsonObject, int type) throws JSONException {
    UserExtraData data = new UserExtraData();
    data.setDataType(type);
    data.setMoneyNum(jsonObject.getInt("moneyNum"));
    data.setRoleCreateTime(jsonObject.getLong("roleCreateTime"));
    data.setRoleID(jsonObject.getString("roldID"));
    data.setRoleName(jsonObject.getString("roleName"));
    data.setRoleLevel(jsonObject.getString("roleLevel"));
    data.setRoleLevelUpTime(jsonObject.getLong("roleLevelUpTime"));
    data.setServerID(jsonObject.getInt("serverID"));
    data.setServerName(jsonObject.getString("serverName"));
    data.setVip(jsonObject.getString("vip"));
    SuperSYSDK.getInstance().submitExtraData(data);
  }

  /**
   * Maps the game's payment JSON onto PayParams and starts the SDK payment, and the outcome comes
   * back in onPayResult. All thirteen keys are required, and serverID is read as a string here but
   * as an int in sendRoleData.
   */
  private void onRecharge(JSONObject jsonObject) throws JSONException {
    PayParams params = new PayParams();
    params.setBuyNum(jsonObject.getInt("buyNum"));
    params.setCoinNum(jsonObject.getInt("coinNum"));
    params.setPrice(jsonObject.getInt("price"));
    params.setProductId(jsonObject.getString("productId"));
    params.setProductName(jsonObject.getString("productName"));
    params.setProductDesc(jsonObject.getString("productDesc"));
    params.setRoleId(jsonObject.getString("roldID"));
    params.setRoleLevel(jsonObject.getInt("roleLevel"));
    params.setRoleName(jsonObject.getString("roleName"));

    params.setServerId(jsonObject.getString("serverID"));
    params.setServerName(jsonObject.getString("serverName"));
    params.setVip(jsonObject.getString("vip"));
    params.setExtension(jsonObject.getString("extension"));
    SuperSYSDK.getInstance().pay(this, params);
  }

  /**
   * 退出界面
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
    // Only the back key asks to exit, and it is consumed so that the activity stays while the
    // dialog shows.
    if (keyCode != KeyEvent.KEYCODE_BACK) {
      return super.onKeyDown(keyCode, keyEvent);
    }
    // The confirmation dialog is built only inside the SDK's onGameExit callback.
    SuperSYSDK.getInstance().exitSDK(new SuperSYExitListener() {

      @Override
      public void onGameExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("退出确认");
        builder.setMessage("主公，现在还早，要不要再玩一会？");
        builder.setCancelable(true);
        // The positive button only closes the dialog and play goes on, while the neutral button
        // exits.
        builder.setPositiveButton("好吧", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
          }
        });
        builder.setNeutralButton("一会再玩", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            // Stops the engine, finishes the activity, then ends the whole process with status 0.
            nativeAndroid.exitGame();
            finish();
            System.exit(0);
          }
        });
        builder.show();
      }
    });
    return true;
  }

  /**
   * Starts from the framework resource config_showNavigationBar, then the qemu.hw.mainkeys
   * property overrides it: "1" gives false and "0" gives true. The property is read by reflection
   * because SystemProperties is a hidden class, and any failure keeps the resource value.
   */
  public static boolean checkDeviceHasNavigationBar(Context context) {
    boolean hasNavigationBar = false;
    Resources rs = context.getResources();
    int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
    if (id > 0) {
      hasNavigationBar = rs.getBoolean(id);
    }
    try {
      Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
      Method m = systemPropertiesClass.getMethod("get", String.class);
      String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
      if ("1".equals(navBarOverride)) {
        hasNavigationBar = false;
      } else if ("0".equals(navBarOverride)) {
        hasNavigationBar = true;
      }
    } catch (Exception e) {

    }
    return hasNavigationBar;

  }

  /**
   * Returns the query string for the login check. It returns null and shows a toast when there is
   * no helper or the stored user ID is empty.
   */
  private String createLoginURL() throws UnsupportedEncodingException {
    String result = null;
    LoginHelper helper = LoginHelper.instance();
    if (helper != null && !"".equals(helper.getUserID())) {
      result = "?userID=" + URLEncoder.encode(helper.getUserID(), "utf-8") + "&token=" + URLEncoder.encode(helper.getToken(), "utf-8");
    } else {
      LoginHelper.showMessage("未登录", this);
    }
    return result;
  }
}
