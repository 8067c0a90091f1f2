package com.zensatia.sysdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): starts MainActivity under Robolectric on a device with OpenGL
 * ES 2.0 and prints what the screen shows. Not a test: its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
  @Test
  public void start() throws Exception {
    MainActivity activity = App.launch(true).get();
    System.out.println("toasts shown: " + ShadowToast.shownToastCount() + ", the latest: "
        + ShadowToast.getTextOfLatestToast());
    for (int i = 0; i < 3; i++) {
      Thread.sleep(500);
      shadowOf(Looper.getMainLooper()).idle();
      print(activity.findViewById(android.R.id.content), "");
    }
  }

  private static void print(View view, String indent) {
    String line = indent + view.getClass().getSimpleName()
        + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)");
    if (view instanceof TextView) {
      line += " \"" + ((TextView) view).getText() + "\"";
    }
    if (view instanceof ProgressBar) {
      line += " progress " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax();
    }
    System.out.println(line);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i), indent + "  ");
      }
    }
  }
}
