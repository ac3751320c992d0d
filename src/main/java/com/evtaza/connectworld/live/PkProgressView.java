package com.evtaza.connectworld.live;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.milky.app.R;

/**
 * One side's bar of the PK score. Its container's width is the side's share; when that width
 * grows the bar slides out to it (a shrink shows at once). The left bar fills from the start, the right
 * one (app:fromEnd) from the end. reset() starts a new PK: the next width is drawn at once.
 */
public class PkProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean fromEnd;
    private ValueAnimator animator;
    private float shownWidth;
    private boolean animateNext;

    public PkProgressView(Context context) {
        this(context, null);
    }

    public PkProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PkProgressView);
        paint.setColor(a.getColor(R.styleable.PkProgressView_barColor, 0xFFEC407A));
        fromEnd = a.getBoolean(R.styleable.PkProgressView_fromEnd, false);
        a.recycle();
    }

    public void reset() {
        if (animator != null) {
            animator.cancel();
        }
        animateNext = false;
        shownWidth = getWidth();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (animator != null) {
            animator.cancel();
        }
        if (!animateNext) {
            animateNext = true;
            shownWidth = w;
            return;
        }
        animator = ValueAnimator.ofFloat(shownWidth, w);
        animator.setDuration(300);
        animator.addUpdateListener(a -> {
            shownWidth = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = Math.min(shownWidth, getWidth());
        if (fromEnd) {
            canvas.drawRect(getWidth() - width, 0, getWidth(), getHeight(), paint);
        } else {
            canvas.drawRect(0, 0, width, getHeight(), paint);
        }
    }
}
