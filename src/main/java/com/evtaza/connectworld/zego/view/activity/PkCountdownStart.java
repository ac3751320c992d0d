package com.evtaza.connectworld.zego.view.activity;

import androidx.appcompat.widget.AppCompatTextView;

public final class PkCountdownStart implements Runnable {
    public final long hours;
    public final long minutes;
    public final ZegoHostLiveActivity.PkCountDownTimer owner;

    @Override
    public final void run() {
        ZegoHostLiveActivity.PkCountDownTimer owner = this.owner;
        long hours = this.hours;
        long minutes = this.minutes;
        // Shows the PK timer before its first value is written, in the same pkEndString and
        // zero-padded "HH:MM" form as each tick, for example "02:30".
        owner.outer.binding.livePkLayout.pkTimeText.setVisibility(0);
        AppCompatTextView view = owner.outer.binding.livePkLayout.pkTimeText;
        view.setText(new StringBuilder().append(owner.outer.pkEndString).append(String.format("%02d", Long.valueOf(hours))).append(":").append(String.format("%02d", Long.valueOf(minutes))).toString());
    }

    public PkCountdownStart(ZegoHostLiveActivity.PkCountDownTimer owner, long hours, long minutes) {
        this.owner = owner;
        this.hours = hours;
        this.minutes = minutes;
    }
}
