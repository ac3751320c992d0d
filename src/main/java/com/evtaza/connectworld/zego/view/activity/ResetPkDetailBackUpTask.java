/*
 * Runnable for the backup host screen's PK end timer. It calls updateRealTimeLiveDetailForPk with
 * the saved user id and currentopponentHost_id, passing 0, true, an empty string and null.
 */
package com.evtaza.connectworld.zego.view.activity;

public final class ResetPkDetailBackUpTask implements Runnable {
    public final ZegoHostLiveActivity_BackUp.PkEndCountDownTimer owner;

    @Override
    public final void run() {
        owner.outer.updateRealTimeLiveDetailForPk(owner.outer.prefsHelper.getString("user_id"), owner.outer.currentopponentHost_id, 0L, true, "", null);
    }

    public ResetPkDetailBackUpTask(ZegoHostLiveActivity_BackUp.PkEndCountDownTimer owner) {
        this.owner = owner;
    }
}
