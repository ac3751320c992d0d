package com.faceunity.nama.control;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps touches on the panel's bottom part from reaching the screen behind it.
 */
public final class BottomTouchListener implements View.OnTouchListener {
    public static final BottomTouchListener INSTANCE = new BottomTouchListener();

    private BottomTouchListener() {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
