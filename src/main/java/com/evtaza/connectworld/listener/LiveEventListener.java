package com.evtaza.connectworld.listener;

/** The PK close dialog: end the PK, or keep it. */
public interface LiveEventListener {
    void onPKConfirmClick();

    void onPKCancelClick();
}
