/*
 * Builds a vertical card in code from four TextViews stacked in order: title, message, subtitle,
 * and an OK button. showWarning fills the first three and makes the card visible. Tapping OK sets
 * it to GONE, so it takes no space while hidden. The views are made once in the constructor and
 * reused for every warning.
 */
package com.evtaza.connectworld.utils.warning;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.milky.app.R;

/** A warning from the admins: title, message and subtitle, closed with its OK button. */
public class WarningLayout extends LinearLayout {
    private final TextView title;
    private final TextView message;
    private final TextView subtitle;

    public WarningLayout(Context context) {
        this(context, null);
    }

    public WarningLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundResource(R.drawable.live_shape_panel);
        // 16 dp is converted to pixels and truncated; e.g. at density 2 that is 32 px all round,
        // and the OK button gets 64 px on the sides and 16 px top and bottom.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // The order of the addText calls sets the stacking order from top to bottom.
        title = addText(R.color.live_warning);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        message = addText(R.color.white);
        subtitle = addText(R.color.live_pk_gray);
        TextView ok = addText(R.color.white);
        ok.setText(R.string.warning_ok);
        ok.setBackgroundResource(R.drawable.live_shape_button);
        ok.setPadding(padding * 2, padding / 2, padding * 2, padding / 2);
        // Hiding leaves the old texts in place until the next showWarning overwrites them.
        ok.setOnClickListener(v -> setVisibility(GONE));
    }

    private TextView addText(int color) {
        TextView text = new TextView(getContext());
        text.setTextColor(ContextCompat.getColor(getContext(), color));
        text.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The margin is half of getPaddingTop, so setPadding must run before the first addText; if
        // it doesn't, every margin is half the default padding instead of half of 16 dp.
        params.topMargin = getPaddingTop() / 2;
        addView(text, params);
        return text;
    }

    /**
     * Doesn't check whether a warning is already showing; a new call simply replaces the three
     * texts.
     */
    public void showWarning(String title, String message, String subtitle) {
        this.title.setText(title);
        this.message.setText(message);
        this.subtitle.setText(subtitle);
        setVisibility(VISIBLE);
    }
}
