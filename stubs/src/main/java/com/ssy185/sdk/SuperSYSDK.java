package com.ssy185.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the channel SDK (sign-in, billing, role data), not the SDK itself. Init succeeds;
 * sign-in succeeds with a stand-in account and a fresh token; pay answers unpaid unless a test's
 * own call to answerPaid(true) says otherwise. It records what it is handed, and keeps the init
 * listener so that a test can play the SDK user's part.
 */
public class SuperSYSDK {
  public static final int INIT_SUCCESS = 1;
  public static final int LOGIN_SUCCESS = 4;
  public static final int PAY_SUCCESS = 10;
  public static final int PAY_FAILED = 11;
  public static final String USER_ID = "sy_user_1";

  private static SuperSYSDK instance = null;
  private SuperSYInitListener initListener = null;
  private boolean paid = false;
  public final List<PayParams> payments = new ArrayList<PayParams>();
  public final List<UserExtraData> extraData = new ArrayList<UserExtraData>();
  /** The lifecycle calls handed on by the activity, by name. */
  public final List<String> lifecycle = new ArrayList<String>();

  public static synchronized SuperSYSDK getInstance() {
    if (instance == null) {
      instance = new SuperSYSDK();
    }
    return instance;
  }

  public SuperSYInitListener getInitListener() {
    return initListener;
  }

  public void answerPaid(boolean paid) {
    this.paid = paid;
  }

  public void init(Activity activity, SuperSYInitListener listener) {
    initListener = listener;
    listener.onInitResult(INIT_SUCCESS, "init success");
  }

  public void login(Activity activity) {
    initListener.onLoginResult(LOGIN_SUCCESS, USER_ID, UUID.randomUUID().toString());
  }

  public void pay(Activity activity, PayParams params) {
    payments.add(params);
    initListener.onPayResult(paid ? PAY_SUCCESS : PAY_FAILED, paid ? "paid" : "unpaid");
  }

  public void submitExtraData(UserExtraData data) {
    extraData.add(data);
  }

  public void exitSDK(SuperSYExitListener listener) {
    listener.onGameExit();
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    lifecycle.add("onActivityResult");
  }

  public void onBackPressed() {
    lifecycle.add("onBackPressed");
  }

  public void onStart() {
    lifecycle.add("onStart");
  }

  public void onPause() {
    lifecycle.add("onPause");
  }

  public void onResume() {
    lifecycle.add("onResume");
  }

  public void onNewIntent(Intent intent) {
    lifecycle.add("onNewIntent");
  }

  public void onStop() {
    lifecycle.add("onStop");
  }

  public void onDestroy() {
    lifecycle.add("onDestroy");
  }

  public void onRestart() {
    lifecycle.add("onRestart");
  }

  public void onConfigurationChanged(Configuration newConfig) {
    lifecycle.add("onConfigurationChanged");
  }

  public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    lifecycle.add("onRequestPermissionResult");
  }
}
