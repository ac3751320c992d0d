/*
 * A text view that styles itself in code with a background drawable, white centred text and
 * padding. It shows the unread count through a formatted string resource, and setNewMessage wires
 * taps to the listener.
 */
package com.evtaza.connectworld.utils.new_message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.evtaza.connectworld.listener.LiveMessageListener;
import com.milky.app.R;

/** The unread-chat marker: "N new messages"; a tap tells the listener. */
public class NewMessageLayout extends AppCompatTextView {
    public NewMessageLayout(Context context) {
        this(context, null);
    }

    public NewMessageLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.live_shape_send);
        setTextColor(ContextCompat.getColor(context, R.color.white));
        setGravity(Gravity.CENTER);
        // 8 dp is converted by hand and truncated, with half of it as vertical padding; e.g. at
        // density 2.75 that is 22 px on the sides and 11 px top and bottom.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        // Sets the text at once, so the marker reads as zero messages before the first real count
        // arrives.
        setCount(0);
    }

    public void setNewMessage(LiveMessageListener listener) {
        // Each call replaces the previous click listener, and listener must not be null, since it
        // is called on every tap.
        setOnClickListener(v -> listener.onNewMessageClick());
    }

    public void setCount(int count) {
        setText(getResources().getString(R.string.live_new_messages, count));
    }
}
