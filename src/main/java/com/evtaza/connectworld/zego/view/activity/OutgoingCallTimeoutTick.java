/*
 * Self-rescheduling tick for an outgoing call that cancels the call once outTimer reaches 20. Each
 * earlier tick posts outGoingRunnable again after 1000 ms.
 */
package com.evtaza.connectworld.zego.view.activity;

public final class OutgoingCallTimeoutTick implements Runnable {
    public final ZegoOutGoingActivity.OutGoingTimerTask owner;

    @Override
    public final void run() {
        ZegoOutGoingActivity activity = owner.outer;
        // Cancel the call after 20 ticks without an answer
        int timer = ++activity.outTimer;
        // The pre-increment means the 20th run cancels. After that, all pending handler callbacks
        // are removed so no further tick runs.
        if (timer == 20) {
            activity.cancelCall(true);
            activity.outGoingHandler.removeCallbacksAndMessages(null);
        } else {
            activity.outGoingHandler.postDelayed(activity.outGoingRunnable, 1000);
        }
    }

    public OutgoingCallTimeoutTick(ZegoOutGoingActivity.OutGoingTimerTask owner) {
        this.owner = owner;
    }
}
