package com.evtaza.connectworld.listener;

import android.widget.TextView;

/** The "new messages" marker and the live message editor (onEditorAction sends). */
public interface LiveMessageListener extends TextView.OnEditorActionListener {
    void onNewMessageClick();
}
