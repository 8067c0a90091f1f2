package com.zensatia.sysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ssy185.sdk.SuperSYSDK;

import java.util.List;

import org.egret.runtime.core.AndroidNativePlayer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Drives MainActivity through key presses and lifecycle transitions using the controller from
 * App.launch. Checks the exit dialog, that every activity callback is recorded in SuperSYSDK's
 * lifecycle list, that pause and resume reach the engine, and that leaving or destroying releases
 * the current player.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
  @After
  public void close() {
    App.close();
  }

  /**
   * Sends the down and up pair of a real key press through dispatchKeyEvent, which routes both to
   * the activity's key handling.
   */
  private static void press(MainActivity activity, int keyCode) {
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
  }

  @Test
  public void theBackKeyShowsTheExitDialogAndStayingKeepsTheActivity() {
    MainActivity activity = App.launch(true).get();
    // A key other than back opens no dialog, so getLatestAlertDialog stays null.
    press(activity, KeyEvent.KEYCODE_VOLUME_UP);
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    press(activity, KeyEvent.KEYCODE_BACK);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertFalse(activity.isFinishing());
    assertEquals("退出确认", shadowOf(dialog).getTitle());
    assertEquals("主公，现在还早，要不要再玩一会？", shadowOf(dialog).getMessage());
    assertEquals("一会再玩", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
    // After the positive button the dialog closes and the activity is not finishing.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(dialog.isShowing());
    assertFalse(activity.isFinishing());
  }

  @Test
  public void leavingStopsTheEngine() throws Exception {
    MainActivity activity = App.launch(true).get();
    AndroidNativePlayer player = AndroidNativePlayer.getCurrent();
    App.nativeAndroid(activity).exitGame();
    assertNull(AndroidNativePlayer.getCurrent());
    // After exitGame the player is no longer current, is marked destroyed and has emptied its
    // frame layout.
    assertTrue(player.destroyed);
    assertEquals(0, player.frameLayout.getChildCount());
  }

  @Test
  public void everyCallbackReachesTheSdkAndPauseAndResumeReachTheEngine() throws Exception {
    ActivityController<MainActivity> controller = App.launch(true);
    MainActivity activity = controller.get();
    ShadowLog.clear();
    controller.pause();
    // The engine may be told only after the main looper runs, so awaitEngine is used instead of
    // reading the log at once.
    App.awaitEngine("nativePause");
    controller.resume();
    App.awaitEngine("nativeResume");
    // Chains the remaining transitions in an order the controller accepts, so each SDK callback
    // fires at least once.
    controller.pause().stop().restart().resume().newIntent(new Intent());
    activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
    activity.onActivityResult(1, 0, null);
    activity.onRequestPermissionsResult(2, new String[0], new int[0]);
    activity.onBackPressed();
    controller.pause().stop().destroy();
    // Only the presence of each name is checked, not how often or in what order it was recorded.
    List<String> calls = SuperSYSDK.getInstance().lifecycle;
    for (String call : new String[] {"onStart", "onResume", "onPause", "onStop", "onRestart",
        "onNewIntent", "onConfigurationChanged", "onActivityResult", "onRequestPermissionResult",
        "onBackPressed", "onDestroy"}) {
      assertTrue(call, calls.contains(call));
    }
  }

  @Test
  public void destroyingTheActivityReleasesItsPlayer() throws Exception {
    ActivityController<MainActivity> controller = App.launch(true);
    AndroidNativePlayer player = AndroidNativePlayer.getCurrent();
    FrameLayout game = player.frameLayout;
    controller.pause().stop().destroy();
    assertNull(AndroidNativePlayer.getCurrent());
    assertTrue(player.destroyed);
    assertEquals(0, game.getChildCount());
    // Destroying also unregisters the connectivity receiver.
    assertFalse(shadowOf(RuntimeEnvironment.getApplication())
        .hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
    View loading = (View) controller.get().findViewById(R.id.bar).getParent();
    // After destroy, a game login call leaves the loading view visible, where a live activity
    // would hide it.
    App.game("onLogin", "");
    assertEquals(View.VISIBLE, loading.getVisibility());

    ShadowLog.clear();
    // Resuming a destroyed player tells the engine nothing; the sleep gives a late call time to
    // show up.
    player.onResume();
    Thread.sleep(200);
    assertFalse(App.engine().contains("nativeResume"));
  }
}
