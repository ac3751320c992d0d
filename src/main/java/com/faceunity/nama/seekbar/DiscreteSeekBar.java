/*
 * A slider that passes its progress to one listener and, when the indicator is enabled, draws the
 * current progress number above the thumb during a drag. setOnProgressChangeListener installs the
 * platform listener that both forwards progress and sets the dragging flag, and onDraw reads that
 * flag together with indicatorPopupEnabled. The number therefore only shows when the listener was
 * installed through setOnProgressChangeListener.
 */
package com.faceunity.nama.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The beauty slider. It reports progress to one OnProgressChangeListener and, when the indicator
 * is enabled, shows the value above the thumb while it is dragged.
 */
public class DiscreteSeekBar extends AppCompatSeekBar {

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);
    }

    /**
     * Configured in the constructor: white text, centred on the x given to drawText, 12sp.
     */
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean indicatorPopupEnabled;
    /**
     * True from the start to the end of a touch drag; only the listener installed in
     * setOnProgressChangeListener changes it.
     */
    private boolean dragging;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorPaint.setColor(Color.WHITE);
        indicatorPaint.setTextAlign(Paint.Align.CENTER);
        // 12sp is converted to pixels through the display metrics; at xhdpi with font scale 1 that
        // is 24 px.
        indicatorPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        // This replaces any earlier OnSeekBarChangeListener; a later direct
        // setOnSeekBarChangeListener call would drop both the forwarding and the dragging updates.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress passes through unchanged; fromUser is false for a programmatic
                // setProgress.
                listener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
                // Redraw so that onDraw starts showing the number.
                invalidate();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragging = false;
                // Redraw so that the number disappears.
                invalidate();
            }
        });
    }

    public void setIndicatorPopupEnabled(boolean enabled) {
        indicatorPopupEnabled = enabled;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The number needs both the indicator to be enabled and a drag to be in progress.
        if (indicatorPopupEnabled && dragging) {
            // The thumb's bounds are relative to the padded track.
            Rect thumb = getThumb().getBounds();
            // The platform draws the thumb translated by paddingLeft minus thumbOffset, so the
            // same shift maps the thumb's centre into view coordinates.
            float x = getPaddingLeft() - getThumbOffset() + thumb.centerX();
            // Raising the baseline by the paint's descent puts the bottom of the glyphs at the
            // thumb's top edge, so the text sits just above the thumb.
            canvas.drawText(String.valueOf(getProgress()), x, getPaddingTop() + thumb.top - indicatorPaint.descent(),
                    indicatorPaint);
        }
    }
}
