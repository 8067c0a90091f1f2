/*
 * Shows a translucent text board in the top-start corner of the given frame layout with the native
 * runtime version and the framework version, but only when init is asked to; release takes it down
 * again. The one board lives in a static field that both calls share.
 */
package org.egret.runtime.component.FPSBoard;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small board over the game with the runtime's and the framework's versions.
 */
public class FPSBoard {
    private static TextView board = null;

    public static void init(boolean showFPS, Context context, FrameLayout frameLayout,
                            String frameworkVersion) {
        // With showFPS false nothing is built and board keeps whatever an earlier init left, so
        // release still removes that older board.
        if (!showFPS) {
            return;
        }
        board = new TextView(context);
        board.setTextColor(Color.WHITE);
        board.setBackgroundColor(0x99000000);
        board.setText("runtime " + getRuntimeVersion() + "\nframework " + frameworkVersion);
        frameLayout.addView(board, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    public static void release() {
        // The parent check lets release run after a skipped init, or twice; board is cleared
        // either way.
        if (board != null && board.getParent() != null) {
            ((ViewGroup) board.getParent()).removeView(board);
        }
        board = null;
    }

    /**
     * The native library's own version.
     */
    public static native String getRuntimeVersion();
}
