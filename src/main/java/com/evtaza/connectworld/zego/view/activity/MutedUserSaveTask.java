package com.evtaza.connectworld.zego.view.activity;

import com.evtaza.connectworld.roomdb.entitymodel.MutedUserEntity;

public final class MutedUserSaveTask implements Runnable {
    public final ZegoHostLiveActivity_BackUp activity;
    public final MutedUserEntity mutedUser;

    @Override
    public final void run() {
        // The insert runs on whichever thread executes this task; saveMutedUser hands it to
        // AsyncTask so the database write stays off the main thread.
        activity.myDao.insertMutedUser(this.mutedUser);
    }

    public MutedUserSaveTask(ZegoHostLiveActivity_BackUp activity, MutedUserEntity mutedUser) {
        this.activity = activity;
        this.mutedUser = mutedUser;
    }
}
