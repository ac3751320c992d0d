/*
 * Builds one banner row in code for GiftControlLayout and GlobalWinLayout, with every size taken
 * from a 4 dp unit. Glide fills the picture asynchronously and shows the avatar shape until then.
 */
package com.evtaza.connectworld.gift.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.milky.app.R;

/** The row the gift banners show: a picture loaded from a URL and a line of text. */
final class GiftRow {
    private GiftRow() {
    }

    static LinearLayout create(Context context, String imageUrl, CharSequence text) {
        // Every size here is a multiple of this unit: at density 3.0 it is 12 px, so the picture
        // is 96 px square.
        int unit = (int) (4 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundResource(R.drawable.live_shape_chip);
        // The end padding is three units, so the text stays clear of the chip's edge.
        row.setPadding(unit, unit, unit * 3, unit);
        ImageView image = new ImageView(context);
        Glide.with(context).load(imageUrl).placeholder(R.drawable.live_shape_avatar).into(image);
        row.addView(image, new LinearLayout.LayoutParams(unit * 8, unit * 8));
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(ContextCompat.getColor(context, R.color.white));
        label.setPadding(unit * 2, 0, 0, 0);
        row.addView(label);
        return row;
    }
}
