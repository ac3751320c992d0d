/*
 * Per-tick UI update for the live-end countdown. It shows the remaining time through
 * convertSecondsToHMmSs, hides the waiting layout, and reveals the end tip for the last seconds.
 */
package com.evtaza.connectworld.zego.view.activity;

import android.view.View;

import com.milky.app.R;

public final class LiveEndCountdownTick implements Runnable {
    public final long millisUntilFinished;
    public final ZegoHostLiveActivity.LiveEndCountDownTimer owner;

    @Override
    public final void run() {
        owner.outer.binding.liveTimerText.setText(owner.outer.convertSecondsToHMmSs(millisUntilFinished));
        owner.outer.binding.waitingLayout.root.setVisibility(View.GONE);
        long remainingSeconds = millisUntilFinished / 1000;
        // Integer division truncates, so 5400 ms gives 5 and shows the tip, while 6000 ms gives 6
        // and does not.
        if (remainingSeconds < 6) {
            owner.outer.binding.tipsEndText.setVisibility(View.VISIBLE);
            owner.outer.binding.tipsEndText.setText(owner.outer.getString(R.string.tips_end, remainingSeconds));
        }
    }

    public LiveEndCountdownTick(ZegoHostLiveActivity.LiveEndCountDownTimer owner, long millisUntilFinished) {
        this.owner = owner;
        this.millisUntilFinished = millisUntilFinished;
    }
}
