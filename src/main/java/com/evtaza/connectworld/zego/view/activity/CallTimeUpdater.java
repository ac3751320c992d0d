/*
 * Runnable that, when run, calls countTime on the activity reached through its CountTimeTask owner
 * and passes that activity's own model field.
 */
package com.evtaza.connectworld.zego.view.activity;

public final class CallTimeUpdater implements Runnable {
    public final ZegoOnGoingActivity.CountTimeTask owner;

    @Override
    public final void run() {
        ZegoOnGoingActivity activity = owner.outer;
        activity.countTime(activity.model);
    }

    public CallTimeUpdater(ZegoOnGoingActivity.CountTimeTask owner) {
        this.owner = owner;
    }
}
