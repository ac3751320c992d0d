package com.evtaza.connectworld.zego.view.activity;

/**
 * Runnable that makes the same updateRealTimeLiveDetailForPk call on the newer host screen,
 * holding the activity directly rather than a timer.
 */
public final class ResetPkDetailTask implements Runnable {
    public final ZegoHostLiveActivityNew activity;

    @Override
    public final void run() {
        activity.updateRealTimeLiveDetailForPk(activity.prefsHelper.getString("user_id"), activity.currentopponentHost_id, 0L, true, "", null);
    }

    public ResetPkDetailTask(ZegoHostLiveActivityNew activity) {
        this.activity = activity;
    }
}
