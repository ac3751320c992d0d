/*
 * Draws a track circle, an arc clockwise from the top in proportion to progress, and centred text.
 * setProgressValue clamps the value and redraws. The first time it is called, with animatorSet
 * still null, it also makes the view visible and starts two endless one-second scale animations
 * together. Later values only redraw. setCenterTitle only redraws.
 */
package com.evtaza.connectworld.live;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.milky.app.R;

/**
 * The call's reward countdown: a ring filled to the progress value (0–100) with a title in its
 * centre. It shows itself on the first progress value and then pulses through animatorSet, which
 * the caller cancels once the reward is reached.
 */
public class RewardProgressView extends View {
    /** The pulse; null until the first progress value. */
    @Nullable
    public AnimatorSet animatorSet;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by every onDraw call rather than allocated per frame.
     */
    private final RectF ring = new RectF();
    private String centerTitle = "";
    private int progress;

    public RewardProgressView(Context context) {
        this(context, null);
    }

    public RewardProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(3 * density);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.live_chip));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3 * density);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.live_pk_gold));
        textPaint.setColor(ContextCompat.getColor(context, R.color.white));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * density);
    }

    public void setCenterTitle(String title) {
        // A null title becomes empty, so drawText always gets a string.
        centerTitle = title == null ? "" : title;
        invalidate();
    }

    public void setProgressValue(int value) {
        // Clamped to 0–100: for example, 130 becomes 100 and -5 becomes 0.
        progress = Math.max(0, Math.min(100, value));
        // Only the first value builds the pulse. Cancelling animatorSet leaves the field non-null,
        // so later values never restart it.
        if (animatorSet == null) {
            setVisibility(VISIBLE);
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(pulse("scaleX"), pulse("scaleY"));
            animatorSet.start();
        }
        invalidate();
    }

    private ObjectAnimator pulse(String property) {
        // Scales from 1 to 1.1 and back each second; scaleX and scaleY run together, so the ring
        // grows evenly.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, property, 1f, 1.1f, 1f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        return animator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by one stroke width so the 3 dp stroke stays inside the view's bounds.
        float inset = trackPaint.getStrokeWidth();
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(ring, trackPaint);
        // -90° starts at the top; at progress 25 the sweep is 90°, a quarter ring clockwise.
        canvas.drawArc(ring, -90, 360f * progress / 100, false, progressPaint);
        // Offsetting by half of descent plus ascent puts the text's vertical middle on the view's
        // centre.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(centerTitle, getWidth() / 2f, baseline, textPaint);
    }
}
