package com.evtaza.connectworld.zego.view.activity;

public final class ResetPkDetailOnCountdownEnd implements Runnable {
    public final ZegoHostLiveActivityNew.PkEndCountDownTimer activity;

    @Override
    public final void run() {
        ZegoHostLiveActivityNew.PkEndCountDownTimer activity = this.activity;
        ZegoHostLiveActivityNew zhlan = activity.outer;
        // Sends the fixed reset values (0L, true, empty string, null) for this host and its
        // current opponent once the PK end countdown fires.
        zhlan.updateRealTimeLiveDetailForPk(zhlan.prefsHelper.getString("user_id"), activity.outer.currentopponentHost_id, 0L, true, "", null);
    }

    public ResetPkDetailOnCountdownEnd(ZegoHostLiveActivityNew.PkEndCountDownTimer activity) {
        this.activity = activity;
    }
}
