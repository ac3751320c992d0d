package com.evtaza.connectworld.listener;

/** The PK matching dialog: the host cancelled the PK. */
public interface LiveStateListener {
    void onPKCancelListener();
}
