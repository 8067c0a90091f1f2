package com.zensatia.sysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import org.egret.runtime.core.AndroidNativePlayer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Checks the start sequence. With OpenGL ES 2.0 the activity installs the runtime jar, starts the
 * player with its entry URL and shows the game under a loading view whose bar keeps moving.
 * Without it there is only a toast and the loading view.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @After
  public void close() {
    App.close();
  }

  @Test
  public void startShowsTheGameUnderTheLoadingView() throws Exception {
    MainActivity activity = App.launch(true).get();
    assertEquals("初始化成功", ShadowToast.getTextOfLatestToast());
    assertTrue(new File(activity.getFilesDir(), "runtime-dex.jar").isFile());
    // The entry option reaches the engine only after start, so the looper is run until it appears.
    App.awaitEngine("setOption Entry https://portal.example:9002/");
    assertTrue(App.engine().contains("getRuntimeVersion"));

    ViewGroup content = activity.findViewById(android.R.id.content);
    // The player's layout at index 0 lies beneath the loading view at index 1, which is why the
    // game shows under it.
    assertEquals(2, content.getChildCount());
    assertSame(AndroidNativePlayer.getCurrent().frameLayout, content.getChildAt(0));
    View loading = content.getChildAt(1);
    assertEquals(View.VISIBLE, loading.getVisibility());
    assertEquals(activity.getString(R.string.txt_loading),
        ((TextView) loading.findViewById(R.id.textLoading)).getText().toString());
    SeekBar bar = loading.findViewById(R.id.bar);
    int before = bar.getProgress();
    // The bar advances with time, so 300 ms with the looper idled must change its progress.
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
    assertNotEquals(before, bar.getProgress());
  }

  @Test
  public void withoutOpenGlEs2TheGameIsNotStarted() {
    MainActivity activity = App.launch(false).get();
    assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
    ViewGroup content = activity.findViewById(android.R.id.content);
    // Without ES 2.0 no player layout is added, which leaves the loading view as the only child.
    assertEquals(1, content.getChildCount());
    assertTrue(content.getChildAt(0).findViewById(R.id.bar) instanceof SeekBar);
  }
}
