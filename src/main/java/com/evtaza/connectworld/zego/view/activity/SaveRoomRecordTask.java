/*
 * Runnable that inserts the muted-user entity given at construction through the newer host
 * activity's myDao. The entity reference is kept, so the insert uses its field values as they are
 * when run.
 */
package com.evtaza.connectworld.zego.view.activity;

import com.evtaza.connectworld.roomdb.entitymodel.MutedUserEntity;

public final class SaveRoomRecordTask implements Runnable {
    public final ZegoHostLiveActivityNew activity;
    public final MutedUserEntity mutedUser;

    @Override
    public final void run() {
        activity.myDao.insertMutedUser(this.mutedUser);
    }

    public SaveRoomRecordTask(ZegoHostLiveActivityNew activity, MutedUserEntity mutedUser) {
        this.activity = activity;
        this.mutedUser = mutedUser;
    }
}
