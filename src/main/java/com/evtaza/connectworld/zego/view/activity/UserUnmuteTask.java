package com.evtaza.connectworld.zego.view.activity;

import com.evtaza.connectworld.model.AllUserModeV1;

public final class UserUnmuteTask implements Runnable {
    public final ZegoHostLiveActivity_BackUp activity;
    public final AllUserModeV1.UsersBean user;

    @Override
    public final void run() {
        // Unmuting removes the user's muted record, looked up by the bean's user id at run time.
        activity.myDao.deleteUserById(this.user.getUser_id());
    }

    public UserUnmuteTask(ZegoHostLiveActivity_BackUp activity, AllUserModeV1.UsersBean user) {
        this.activity = activity;
        this.user = user;
    }
}
