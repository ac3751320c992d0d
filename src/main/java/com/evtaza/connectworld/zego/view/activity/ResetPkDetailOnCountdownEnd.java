package com.evtaza.connectworld.zego.view.activity;

/**
 * Runnable run from the newer host screen's PK end countdown. It calls
 * updateRealTimeLiveDetailForPk with the saved user id, currentopponentHost_id, 0, true, an empty
 * string and null.
 */
public final class ResetPkDetailOnCountdownEnd implements Runnable {
    public final ZegoHostLiveActivityNew.PkEndCountDownTimer owner;

    @Override
    public final void run() {
        ZegoHostLiveActivityNew activity = owner.outer;
        activity.updateRealTimeLiveDetailForPk(activity.prefsHelper.getString("user_id"), activity.currentopponentHost_id, 0L, true, "", null);
    }

    public ResetPkDetailOnCountdownEnd(ZegoHostLiveActivityNew.PkEndCountDownTimer owner) {
        this.owner = owner;
    }
}
