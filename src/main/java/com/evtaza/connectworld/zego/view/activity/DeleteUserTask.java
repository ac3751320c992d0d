/*
 * Runnable that deletes one stored user through the activity's myDao. The user's id is read from
 * the bean when run, not when the task is built.
 */
package com.evtaza.connectworld.zego.view.activity;

import com.evtaza.connectworld.model.AllUserModeV1;

public final class DeleteUserTask implements Runnable {
    public final ZegoHostLiveActivityNew activity;
    public final AllUserModeV1.UsersBean user;

    @Override
    public final void run() {
        activity.myDao.deleteUserById(this.user.getUser_id());
    }

    public DeleteUserTask(ZegoHostLiveActivityNew activity, AllUserModeV1.UsersBean user) {
        this.activity = activity;
        this.user = user;
    }
}
