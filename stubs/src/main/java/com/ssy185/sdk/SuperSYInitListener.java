package com.ssy185.sdk;

/**
 * Stand-in for the channel SDK's listener type: the SDK's answers to init, pay and sign-in, and
 * the SDK user's logout and switch of account.
 */
public interface SuperSYInitListener {
  void onInitResult(int code, String msg);

  void onPayResult(int code, String msg);

  void onLoginResult(int code, String userID, String token);

  void onLogout();

  void onSwitchAccount(String userID, String token);
}
