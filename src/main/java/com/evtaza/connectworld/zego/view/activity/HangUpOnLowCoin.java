/*
 * Runnable posted to the UI thread when the paid balance falls below one tick's rate. It sets
 * isDiamondEmpty before hanging up, so later timer ticks skip deduction, and it records the
 * duration at the cut in lowcoincutduration.
 */
package com.evtaza.connectworld.zego.view.activity;

public final class HangUpOnLowCoin implements Runnable {
    public final ZegoOnGoingActivity.CallTimerTask owner;

    @Override
    public final void run() {
        owner.outer.isDiamondEmpty = true;
        ZegoOnGoingActivity activity = owner.outer;
        activity.lowcoincutduration = activity.duration;
        activity.hangupCall();
    }

    public HangUpOnLowCoin(ZegoOnGoingActivity.CallTimerTask owner) {
        this.owner = owner;
    }
}
