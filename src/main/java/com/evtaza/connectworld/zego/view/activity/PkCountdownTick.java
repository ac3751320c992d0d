/*
 * Per-tick update of the PK time text, using pkEndString plus hours and minutes zero-padded to two
 * digits, all computed by the caller. From 10000 ms remaining, it also shows the countdown motion
 * view and loads the countdown animation into it.
 */
package com.evtaza.connectworld.zego.view.activity;

import android.view.View;

public final class PkCountdownTick implements Runnable {
    public final long hours;
    public final long minutes;
    public final long remainingMillis;
    public final ZegoHostLiveActivity.PkCountDownTimer owner;

    @Override
    public final void run() {
        owner.outer.binding.livePkLayout.pkTimeText.setText(new StringBuilder().append(owner.outer.pkEndString).append(String.format("%02d", hours)).append(":").append(String.format("%02d", minutes)).toString());
        // This check is made on every tick, so each tick at or under 10000 ms calls loadSvga
        // again.
        if (remainingMillis <= 10000) {
            owner.outer.binding.livePkLayout.countdownMotionView.setVisibility(View.VISIBLE);
            ZegoHostLiveActivity activity = owner.outer;
            activity.commonMethods.loadSvga("pk_countdown_motion.svga", activity.binding.livePkLayout.countdownMotionView);
        }
    }

    public PkCountdownTick(ZegoHostLiveActivity.PkCountDownTimer owner, long hours, long minutes, long remainingMillis) {
        this.owner = owner;
        this.hours = hours;
        this.minutes = minutes;
        this.remainingMillis = remainingMillis;
    }
}
