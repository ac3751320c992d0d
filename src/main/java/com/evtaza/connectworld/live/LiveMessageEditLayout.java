package com.evtaza.connectworld.live;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.evtaza.connectworld.listener.LiveMessageListener;
import com.milky.app.R;

/**
 * The live message editor: a text field (R.id.live_message_text_view) and a send button
 * (R.id.live_message_send_btn). Once attached to the window, the send button's clicks go to the
 * hosting activity's onClick under the id {@link #SEND_BUTTON_ID}, and the field's editor actions
 * to its LiveMessageListener.onEditorAction. The id changes only on attach, so the activity's init
 * (run in onCreate, before the window attaches) still finds the button by its R.id.
 */
public class LiveMessageEditLayout extends LinearLayout {
    /** The id the activities' onClick knows the send button by. */
    public static final int SEND_BUTTON_ID = 32;

    private final AppCompatEditText messageText;
    private final AppCompatButton sendButton;

    public LiveMessageEditLayout(Context context) {
        this(context, null);
    }

    public LiveMessageEditLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.live_message_edit_layout, this, true);
        messageText = findViewById(R.id.live_message_text_view);
        sendButton = findViewById(R.id.live_message_send_btn);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        sendButton.setId(SEND_BUTTON_ID);
        Context host = getContext();
        while (!(host instanceof Activity) && host instanceof ContextWrapper) {
            host = ((ContextWrapper) host).getBaseContext();
        }
        if (host instanceof OnClickListener) {
            sendButton.setOnClickListener((OnClickListener) host);
        }
        if (host instanceof LiveMessageListener) {
            messageText.setOnEditorActionListener((LiveMessageListener) host);
        }
    }
}
