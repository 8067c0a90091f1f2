package org.egret.runtime.component.inputBox;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.egret.runtime.core.AndroidNativePlayer;

/**
 * Holds the game's text field over the GL view; hidden until the game asks for input.
 */
public class CustomEdittextLayout extends FrameLayout {
    private FrameLayout frameLayout = null;

    public CustomEdittextLayout(Context context, AndroidNativePlayer player) {
        super(context);
        addView(new EditText(context));
        setVisibility(View.GONE);
    }

    public void setFrameLayout(FrameLayout frameLayout) {
        this.frameLayout = frameLayout;
    }

    public void release() {
        if (frameLayout != null) {
            frameLayout.removeView(this);
            frameLayout = null;
        }
    }
}
