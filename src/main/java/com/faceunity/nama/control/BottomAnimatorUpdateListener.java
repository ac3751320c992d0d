package com.faceunity.nama.control;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

/**
 * One step of showing or hiding the panel's bottom part: its height follows the animator from
 * fromHeight to toHeight, and the slider above it fades in when sliding up, out when sliding down.
 */
public class BottomAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final NewFaceBeautyControlView view;
    private final int fromHeight;
    private final int toHeight;
    private final boolean slideUp;

    public BottomAnimatorUpdateListener(NewFaceBeautyControlView view, int fromHeight, int toHeight, boolean slideUp) {
        this.view = view;
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
        this.slideUp = slideUp;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int height = (int) animation.getAnimatedValue();
        ViewGroup.LayoutParams params = view.bottomView.getLayoutParams();
        params.height = height;
        view.bottomView.setLayoutParams(params);
        float travelled = (float) (height - fromHeight) / (toHeight - fromHeight);
        float alpha = slideUp ? travelled : 1 - travelled;
        view.seekBar.setAlpha(alpha);
        view.bgView.setAlpha(alpha);
    }
}
