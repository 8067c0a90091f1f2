package com.zensatia.sysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.component.label.TextBitmap;
import org.egret.runtime.core.AndroidNativePlayer;
import org.egret.runtime.core.GLView;
import org.egret.runtime.launcherInterface.NativePlayer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Exercises the engine side of the player after a normal launch: text labels rendered to bitmaps,
 * alerts, touch forwarding, the FPS board, cache clearing and player options. Calls into the
 * engine are observed as messages logged under the "egret" tag and read through App.engine. Tests
 * clear ShadowLog just before the step under test so that only its calls are seen.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
  @After
  public void close() {
    App.close();
  }

  /**
   * Keeps only the "setBitmapData " messages. App.engine builds a new list, so removeIf changes
   * that copy and not the log.
   */
  private static List<String> bitmapCalls() {
    List<String> calls = App.engine();
    calls.removeIf(call -> !call.startsWith("setBitmapData "));
    return calls;
  }

  @Test
  public void labelBitmapsReachTheEngineAndOnlyGrow() throws Exception {
    App.launch(true);
    TextBitmap text = new TextBitmap();
    text.init(20, 0, false, false, "sans-serif");
    ShadowLog.clear();
    text.generateTextBitmapData("Hello, world", 0xffffff, 0);
    text.generateTextBitmapData("Hi", 0xffffff, 0);
    text.generateTextBitmapData("", 0xffffff, 0);
    List<String> calls = bitmapCalls();
    assertEquals(2, calls.size());
    // Splitting on a space or "x" turns each message into fields, and indexes 1,2 and 4,5 form two
    // width-by-height pairs. For "Hello, world" the pairs are equal. For "Hi" the first width is
    // smaller while the second pair keeps the earlier size, so that pair never shrinks. The empty
    // string at the third call sends nothing, which leaves two calls.
    String[] wide = calls.get(0).split("[ x]");
    String[] narrow = calls.get(1).split("[ x]");
    assertEquals(wide[1] + "x" + wide[2], wide[4] + "x" + wide[5]);
    assertTrue(Integer.parseInt(narrow[1]) < Integer.parseInt(wide[1]));
    assertEquals(wide[4] + "x" + wide[5], narrow[4] + "x" + narrow[5]);

    assertTrue(text.getTextWidth("Hello") > text.getTextWidth("Hi"));
    // The result counts UTF-8 bytes, three for each of these characters: the width of two
    // characters gives 6, and the width of all four gives 12.
    assertEquals(6, text.cutTextWithWidth("你好世界", text.getTextWidth("你好")));
    assertEquals(12, text.cutTextWithWidth("你好世界", text.getTextWidth("你好世界")));

    // The font bundled with the test resources is copied to a real file because init takes a file
    // path.
    File font = File.createTempFile("label", ".ttf");
    try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/AndroidClock.ttf")) {
      Files.copy(in, font.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    ShadowLog.clear();
    new TextBitmap().init(20, 0, false, false, font.getPath());
    TextBitmap stroked = new TextBitmap();
    stroked.init(20, 2, true, false, "/no/such/font.ttf");
    List<String> fonts = new ArrayList<String>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TextBitmap")) {
      fonts.add(item.msg);
    }
    // The readable file is logged as "font:", and the path that doesn't exist is logged as
    // "fontFamily:".
    assertEquals(List.of("font: " + font.getPath(), "fontFamily: /no/such/font.ttf"), fonts);
    ShadowLog.clear();
    stroked.generateTextBitmapData("Hi", 0xffffff, 0xff0000);
    // A stroke width of 2 adds 4 to the width of "Hi". For example, a plain width of 17 becomes
    // 21, which fits one stroke width on each side.
    assertEquals(Integer.parseInt(narrow[1]) + 4, Integer.parseInt(bitmapCalls().get(0).split("[ x]")[1]));
  }

  /**
   * Reads the private bitmap after rendering, so tests can compare pixels and not only the sizes
   * in the log.
   */
  private static Bitmap render(TextBitmap label, String text) throws Exception {
    label.generateTextBitmapData(text, 0xffffff, 0xff0000);
    Field field = TextBitmap.class.getDeclaredField("bitmap");
    field.setAccessible(true);
    return (Bitmap) field.get(label);
  }

  private static TextBitmap label() {
    TextBitmap label = new TextBitmap();
    label.init(20, 2, false, false, "sans-serif");
    return label;
  }

  @Test
  public void aLabelIsDrawnAsOnAFreshBitmapWhateverCameBefore() throws Exception {
    App.launch(true);
    TextBitmap reused = label();
    render(reused, "Hi");
    // A label that already drew "Hi" must draw "Hello" exactly as a fresh label does, so nothing
    // left over from the earlier text may show.
    assertTrue(render(label(), "Hello").sameAs(render(reused, "Hello")));
    Bitmap hi = render(label(), "Hi");
    Bitmap used = render(reused, "Hi");
    // After "Hello" the reused buffer may stay larger, so only its top-left region of the fresh
    // "Hi" size is compared.
    assertTrue(hi.sameAs(Bitmap.createBitmap(used, 0, 0, hi.getWidth(), hi.getHeight())));
  }

  @Test
  public void alertsShowTheGamesTextAndAreCleaned() {
    App.launch(true);
    AndroidNativePlayer player = AndroidNativePlayer.getCurrent();
    // showAlert opens a dialog that carries the given text as its message, and cleanAlert
    // dismisses that same dialog.
    player.showAlert("网络断开");
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertEquals("网络断开", ((ShadowAlertDialog) Shadow.extract(dialog)).getMessage());
    player.cleanAlert();
    assertFalse(dialog.isShowing());
  }

  @Test
  public void touchesReachTheEngineByPointerAndPhase() throws Exception {
    App.launch(true);
    // The player's GLView is the first child of its frame layout, and touches are fed to it
    // directly.
    GLView glView = (GLView) AndroidNativePlayer.getCurrent().frameLayout.getChildAt(0);
    ShadowLog.clear();
    // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState. Each action
    // becomes one native call with pointer id 0 and the coordinates as floats, in the order sent.
    glView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
    glView.onTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 11, 22, 0));
    glView.onTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 12, 24, 0));
    glView.onTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_CANCEL, 13, 26, 0));
    assertEquals(List.of("nativeTouchesBegin 0 10.0 20.0", "nativeTouchesMove 0 11.0 22.0",
        "nativeTouchesEnd 0 12.0 24.0", "nativeTouchesCancel 0 13.0 26.0"), App.engine());
  }

  @Test
  public void theFpsBoardShowsTheVersionsOnlyWhenAsked() {
    MainActivity activity = App.launch(true).get();
    // The activity's own player has no board. A second EgretNativeAndroid with showFPS set adds a
    // TextView with the runtime version to its root layout.
    assertFalse(hasBoard(AndroidNativePlayer.getCurrent().frameLayout));
    EgretNativeAndroid nativeAndroid = new EgretNativeAndroid(activity);
    nativeAndroid.config.showFPS = true;
    assertTrue(nativeAndroid.initialize("entry"));
    assertTrue(hasBoard(nativeAndroid.getRootFrameLayout()));
  }

  private static boolean hasBoard(FrameLayout game) {
    for (int i = 0; i < game.getChildCount(); i++) {
      View child = game.getChildAt(i);
      if (child instanceof TextView && ((TextView) child).getText().toString().contains("runtime 0.1.12")) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void clearCacheDeletesTheGamesFolderAtLaunch() throws Exception {
    MainActivity activity = App.launch(true).get();
    File cache = activity.getFilesDir();
    File game = new File(cache, "games/g1/main.js");
    game.getParentFile().mkdirs();
    assertTrue(game.createNewFile());
    File other = new File(cache, "settings.txt");
    assertTrue(other.createNewFile());
    EgretNativeAndroid nativeAndroid = new EgretNativeAndroid(activity);
    nativeAndroid.config.clearCache = true;
    assertTrue(nativeAndroid.initialize("entry"));
    // Only the games folder under the files directory is deleted, and a sibling file survives.
    assertFalse(new File(cache, "games").exists());
    assertTrue(other.exists());
  }

  @Test
  public void optionsReachThePlayer() {
    MainActivity activity = App.launch(true).get();
    HashMap<String, String> options = new HashMap<String, String>();
    options.put("cachePath", "/data/game-cache");
    options.put("transparent", "true");
    options.put("custom.key", "v");
    ShadowLog.clear();
    // cachePath goes to setJNIContext. transparent is not passed on as an option, which leaves
    // custom.key as the only setOption.
    new NativePlayer().initAndSetCurrent(activity, options);
    List<String> calls = App.engine();
    assertTrue(calls.contains("setJNIContext /data/game-cache null"));
    assertTrue(calls.contains("setOption custom.key v"));
    assertEquals(1, calls.stream().filter(call -> call.startsWith("setOption")).count());
    // The value "true" leaves the surface format unchanged, while "1" below makes it translucent.
    assertNotEquals(PixelFormat.TRANSLUCENT, format());

    options.put("transparent", "1");
    new NativePlayer().initAndSetCurrent(activity, options);
    assertEquals(PixelFormat.TRANSLUCENT, format());
  }

  /**
   * Reads the pixel format the GLView requested from its surface holder, as recorded by
   * Robolectric's fake holder.
   */
  private static int format() {
    View glView = AndroidNativePlayer.getCurrent().frameLayout.getChildAt(0);
    return ((ShadowSurfaceView) Shadow.extract(glView)).getFakeSurfaceHolder().getRequestedFormat();
  }
}
