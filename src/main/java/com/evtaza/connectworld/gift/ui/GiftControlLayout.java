/*
 * Turns gifts and lucky wins into GiftRow views stacked vertically. show caps the count by
 * dropping the first child, then schedules each row's own removal on this view's message queue.
 */
package com.evtaza.connectworld.gift.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.evtaza.connectworld.gift.model.GiftModel;
import com.evtaza.connectworld.gift.model.LuckyWinEntity;
import com.milky.app.R;

/**
 * The received gifts and the host's lucky wins, one row each, newest at the bottom. A row stays
 * for SHOW_MILLIS; with MAX_ROWS on screen the oldest makes room.
 */
public class GiftControlLayout extends LinearLayout {
    static final long SHOW_MILLIS = 3000;
    static final int MAX_ROWS = 3;

    public GiftControlLayout(Context context) {
        this(context, null);
    }

    public GiftControlLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addGift(GiftModel.Tab.CategoryItem gift) {
        show(GiftRow.create(getContext(), gift.image, gift.name));
    }

    public void addLuckyWin(LuckyWinEntity win) {
        show(GiftRow.create(getContext(), win.fromUserPic,
                getResources().getString(R.string.lucky_win, win.winEnergy, win.giftName)));
    }

    private void show(View row) {
        // Rows are appended, so index 0 is the oldest; with three rows on screen, a fourth evicts
        // the first before it is added.
        if (getChildCount() >= MAX_ROWS) {
            removeViewAt(0);
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 4 dp in pixels; at density 2.0 that is 8 px.
        params.topMargin = (int) (4 * getResources().getDisplayMetrics().density);
        addView(row, params);
        // If the row was already evicted, this removal finds no such child and changes nothing.
        postDelayed(() -> removeView(row), SHOW_MILLIS);
    }
}
