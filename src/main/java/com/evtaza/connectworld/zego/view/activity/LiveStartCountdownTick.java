/*
 * Per-tick UI update for the live-start countdown. It hides the waiting layout on every tick and
 * shows the start layout and text only when fewer than six whole seconds remain.
 */
package com.evtaza.connectworld.zego.view.activity;

import android.view.View;

import com.milky.app.R;

public final class LiveStartCountdownTick implements Runnable {
    public final long remainingMillis;
    public final ZegoHostLiveActivity.LiveStartCountDownTimer owner;

    @Override
    public final void run() {
        owner.outer.binding.waitingLayout.root.setVisibility(View.GONE);
        long remainingSeconds = remainingMillis / 1000;
        // For example, 5999 ms truncates to 5 and shows "live_start" formatted with 5.
        if (remainingSeconds < 6) {
            owner.outer.binding.liveStartLayout.setVisibility(View.VISIBLE);
            owner.outer.binding.liveStartText.setText(owner.outer.getString(R.string.live_start, remainingSeconds));
        }
    }

    public LiveStartCountdownTick(ZegoHostLiveActivity.LiveStartCountDownTimer owner, long remainingMillis) {
        this.owner = owner;
        this.remainingMillis = remainingMillis;
    }
}
