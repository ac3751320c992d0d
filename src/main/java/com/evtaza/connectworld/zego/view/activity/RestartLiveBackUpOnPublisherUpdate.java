package com.evtaza.connectworld.zego.view.activity;

import android.util.Log;

import com.evtaza.connectworld.AppConstants;
import com.evtaza.connectworld.enumclass.UserStatus;

import java.util.Locale;

/**
 * Runnable for the backup host screen that logs isRestartPk and then sets liveEndStatus. It then
 * asks liveViewModel to restart the live with the saved user id and type, AppConstants.liveId and
 * that status.
 */
public final class RestartLiveBackUpOnPublisherUpdate implements Runnable {
    public final ZegoHostLiveActivity_BackUp activity;

    @Override
    public final void run() {
        Log.d("Check_FB", "onPublisherStateUpdate from " + activity.isRestartPk);
        // The enum name is lowercased with Locale.ROOT, so the value is "pk" or "live" whatever
        // the device locale.
        activity.liveEndStatus = (activity.isRestartPk ? UserStatus.PK : UserStatus.LIVE).name().toLowerCase(Locale.ROOT);
        activity.liveViewModel.restartLive(activity.prefsHelper.getString("user_id"), activity.prefsHelper.getString("user_type"), String.valueOf(AppConstants.liveId), activity.liveEndStatus);
    }

    public RestartLiveBackUpOnPublisherUpdate(ZegoHostLiveActivity_BackUp activity) {
        this.activity = activity;
    }
}
