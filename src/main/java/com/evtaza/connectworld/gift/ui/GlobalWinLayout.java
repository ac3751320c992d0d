package com.evtaza.connectworld.gift.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.evtaza.connectworld.gift.model.GlobalWinGiftEntity;
import com.milky.app.R;

/** The banner of a lucky win anywhere on the app: slides in from the end, stays, fades out. */
public class GlobalWinLayout extends FrameLayout {
    static final long STAY_MILLIS = 3000;

    public GlobalWinLayout(Context context) {
        this(context, null);
    }

    public GlobalWinLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows one win; done runs once its banner is gone. */
    void show(GlobalWinGiftEntity win, Runnable done) {
        View banner = GiftRow.create(getContext(), win.fromUserPic, getResources().getString(
                R.string.global_win, win.fromVLevel, win.winEnergy, win.giftName));
        banner.setTranslationX(getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels);
        addView(banner);
        banner.animate().translationX(0).setDuration(500).withEndAction(() ->
                banner.animate().alpha(0).setStartDelay(STAY_MILLIS).setDuration(300).withEndAction(() -> {
                    removeView(banner);
                    done.run();
                }));
    }
}
