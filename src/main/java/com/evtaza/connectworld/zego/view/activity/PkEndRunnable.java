package com.evtaza.connectworld.zego.view.activity;

public final class PkEndRunnable implements Runnable {
    public final ZegoHostLiveActivity_BackUp activity;

    @Override
    public final void run() {
        // After a manual PK end this host's PK detail is reset against the current opponent:
        // 0L, true, an empty string and null.
        activity.updateRealTimeLiveDetailForPk(activity.prefsHelper.getString("user_id"), activity.currentopponentHost_id, 0L, true, "", null);
    }

    public PkEndRunnable(ZegoHostLiveActivity_BackUp activity) {
        this.activity = activity;
    }
}
