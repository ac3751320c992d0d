/*
 * Runnable that makes the PK time text visible and sets it to pkEndString followed by the hours
 * and minutes given by the caller, zero-padded. For example, 1 and 5 become "01:05".
 */
package com.evtaza.connectworld.zego.view.activity;

import android.view.View;

public final class PkCountdownStart implements Runnable {
    public final long hours;
    public final long minutes;
    public final ZegoHostLiveActivity.PkCountDownTimer owner;

    @Override
    public final void run() {
        owner.outer.binding.livePkLayout.pkTimeText.setVisibility(View.VISIBLE);
        owner.outer.binding.livePkLayout.pkTimeText.setText(new StringBuilder().append(owner.outer.pkEndString).append(String.format("%02d", hours)).append(":").append(String.format("%02d", minutes)).toString());
    }

    public PkCountdownStart(ZegoHostLiveActivity.PkCountDownTimer owner, long hours, long minutes) {
        this.owner = owner;
        this.hours = hours;
        this.minutes = minutes;
    }
}
