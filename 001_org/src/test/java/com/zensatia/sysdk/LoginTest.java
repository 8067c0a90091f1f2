package com.zensatia.sysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.ssy185.sdk.SuperSYInitListener;
import com.ssy185.sdk.SuperSYSDK;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.LoginServer;

/**
 * Covers the login flow: the game's "onLogin" call, results the SDK delivers through its init
 * listener, the check against App's loopback login server, and the messages sent back to the game.
 * Those messages appear in the engine log as TO_GAME, an event name and a payload. Tests use
 * awaitEngine, which runs the main looper until a match appears, and clear the log before each
 * step so that an earlier match doesn't satisfy a later wait.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
  /**
   * The prefix of each engine log entry that carries a message to the game.
   */
  private static final String TO_GAME = "nativeSendMessage ";

  @After
  public void close() {
    App.close();
  }

  /**
   * The listener the SDK reports login, logout and account switches to; tests call it directly in
   * the SDK's place.
   */
  private static SuperSYInitListener sdkUser() {
    return SuperSYSDK.getInstance().getInitListener();
  }

  @Test
  public void onLoginSignsInChecksTheLoginAndSendsLoginOk() throws Exception {
    MainActivity activity = App.launch(true).get();
    SeekBar bar = activity.findViewById(R.id.bar);
    App.game("onLogin", "");
    // onLogin hides the loading view at once, before the check has answered.
    assertEquals(View.GONE, ((View) bar.getParent()).getVisibility());

    String call = App.awaitEngine(TO_GAME + "loginOk ");
    // The JSON payload follows "loginOk ", so it is parsed from the prefix's length onward.
    JSONObject json = new JSONObject(call.substring((TO_GAME + "loginOk ").length()));
    assertEquals("android", json.getString("os"));
    assertEquals(SuperSYSDK.USER_ID, json.getString("userid"));
    assertEquals("YOUR_PID", json.getString("pid"));
    assertEquals("YOUR_APP_ID", json.getString("appid"));
    assertEquals(LoginServer.CHANNEL_ID, json.getString("via"));
    assertEquals(LoginHelper.instance().getToken(), json.getString("token"));
    assertTrue(LoginHelper.instance().isLogin());
    assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

    // Once logged in the bar stops: two readings 200 ms apart, each after idling the looper, show
    // the same progress.
    Thread.sleep(100);
    shadowOf(Looper.getMainLooper()).idle();
    int stopped = bar.getProgress();
    Thread.sleep(200);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(stopped, bar.getProgress());
  }

  @Test
  public void aFailedCheckSendsLoginFailedAndAFailedSignInIsToasted() throws Exception {
    App.launch(true);
    // With code 4 and an empty token the check fails, loginFailed is sent and no login is kept.
    sdkUser().onLoginResult(4, "user2", "");
    App.awaitEngine(TO_GAME + "loginFailed loginFailed");
    assertFalse(LoginHelper.instance().isLogin());

    // Code 5 with null values sends nothing checked here and only shows the failure toast.
    sdkUser().onLoginResult(5, null, null);
    assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void anAccountChangeSendsLoginChangeAndSignsInAgain() throws Exception {
    App.launch(true);
    App.game("onLogin", "");
    App.awaitEngine(TO_GAME + "loginOk ");

    ShadowLog.clear();
    // Each account change sends loginChange first and then a fresh loginOk carrying the new user
    // id.
    sdkUser().onLoginResult(4, "user2", "token2");
    App.awaitEngine(TO_GAME + "loginChange loginChange");
    assertTrue(App.awaitEngine(TO_GAME + "loginOk ").contains("\"userid\":\"user2\""));

    ShadowLog.clear();
    sdkUser().onLogout();
    App.awaitEngine(TO_GAME + "loginChange loginChange");
    // After logout the next loginOk carries SuperSYSDK.USER_ID again.
    assertTrue(App.awaitEngine(TO_GAME + "loginOk ").contains(SuperSYSDK.USER_ID));

    ShadowLog.clear();
    sdkUser().onSwitchAccount("user3", "token3");
    App.awaitEngine(TO_GAME + "loginChange loginChange");
    App.awaitEngine(TO_GAME + "loginOk ");
  }

  @Test
  public void anEmptyUserIdIsNotLoggedInAndFails() throws Exception {
    App.launch(true);
    // An empty user id is refused before anything counts as a login, and a toast is shown.
    sdkUser().onLoginResult(4, "", "token");
    App.awaitEngine(TO_GAME + "loginFailed loginFailed");
    assertTrue(ShadowToast.showedToast("未登录"));
  }

  @Test
  public void aReplyWithoutStateOrChannelFailsTheLogin() throws Exception {
    App.launch(true);
    // Reads the server's private HttpServer so that a chosen body can be served on the login check
    // path. The finally block removes that handler whatever the outcome.
    Field field = LoginServer.class.getDeclaredField("server");
    field.setAccessible(true);
    HttpServer server = (HttpServer) field.get(App.loginServer);
    String path = new URL(App.loginServer.url()).getPath();
    // A one-element array lets the handler lambda read the reply set on each turn of the loop.
    final String[] reply = new String[1];
    server.createContext(path, exchange -> {
      // A length of 0 tells HttpServer to send the body chunked, so no length needs to be known
      // beforehand.
      exchange.sendResponseHeaders(200, 0);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(reply[0].getBytes(StandardCharsets.UTF_8));
      }
    });
    try {
      // Neither an empty body nor a reply that has a state but no channel counts as a login.
      for (String answer : new String[] {"", "{\"state\":1,\"data\":{}}"}) {
        reply[0] = answer;
        ShadowLog.clear();
        sdkUser().onLoginResult(4, "user2", "token2");
        App.awaitEngine(TO_GAME + "loginFailed loginFailed");
        assertFalse(answer, LoginHelper.instance().isLogin());
      }
    } finally {
      server.removeContext(path);
    }
  }
}
