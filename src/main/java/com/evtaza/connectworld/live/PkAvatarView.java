/*
 * Builds the chip in code: a 24 dp circle holding a placeholder until setUser loads the picture
 * through Glide, then a single-line white name.
 */
package com.evtaza.connectworld.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.milky.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

/** One PK side's host: a round picture and the name beside it. */
public class PkAvatarView extends LinearLayout {
    private final CircleImageView image;
    private final TextView name;

    public PkAvatarView(Context context) {
        this(context, null);
    }

    public PkAvatarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.live_shape_chip);
        // The picture's side in pixels; the name's paddings are derived from it.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        image = new CircleImageView(context);
        image.setImageResource(R.drawable.live_shape_avatar);
        addView(image, new LayoutParams(size, size));
        name = new TextView(context);
        name.setTextColor(ContextCompat.getColor(context, R.color.white));
        name.setSingleLine(true);
        // Padding scales with the picture: at density 2.0, size is 48 px, giving 12 px before the
        // name and 16 px after it.
        name.setPadding(size / 4, 0, size / 3, 0);
        addView(name);
    }

    public void setUser(String userName, String imageUrl) {
        name.setText(userName);
        // Glide.with(image) binds the request to this view, and a later setUser replaces the
        // earlier load into the same image.
        Glide.with(image).load(imageUrl).placeholder(R.drawable.live_shape_avatar).into(image);
    }
}
