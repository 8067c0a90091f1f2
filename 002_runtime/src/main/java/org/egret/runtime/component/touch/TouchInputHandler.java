/*
 * Turns one Android MotionEvent into calls on the engine's four native touch entries. Each call is
 * keyed by pointer id, not index, and carries the coordinates relative to the view, as MotionEvent
 * gives them.
 */
package org.egret.runtime.component.touch;

import android.view.MotionEvent;

/**
 * Hands each pointer of a touch event to the engine: down and up for the pointer that changed,
 * move and cancel for every pointer.
 */
public class TouchInputHandler {
    public void handleTouch(MotionEvent e) {
        // The action index only means something for the down and up kinds; for move and cancel it
        // is 0, so those loops walk every index instead.
        int index = e.getActionIndex();
        // Ids stay fixed for a finger's whole gesture while indices shift. With ids 0 and 1 down,
        // lifting id 0 leaves id 1 at index 0 in later events, so the engine must track by id.
        int id = e.getPointerId(index);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                nativeTouchesBegin(id, e.getX(index), e.getY(index));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                nativeTouchesEnd(id, e.getX(index), e.getY(index));
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < e.getPointerCount(); i++) {
                    nativeTouchesMove(e.getPointerId(i), e.getX(i), e.getY(i));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                for (int i = 0; i < e.getPointerCount(); i++) {
                    nativeTouchesCancel(e.getPointerId(i), e.getX(i), e.getY(i));
                }
                break;
            // Other actions, such as hover, reach the engine as nothing.
            default:
                break;
        }
    }

    static native void nativeTouchesBegin(int id, float x, float y);
    static native void nativeTouchesMove(int id, float x, float y);
    static native void nativeTouchesEnd(int id, float x, float y);
    static native void nativeTouchesCancel(int id, float x, float y);
}
