package com.evtaza.connectworld.listener;

import com.evtaza.connectworld.model.AllUserModeV1;

/** Actions of the live profile, level and report dialogs. */
public interface LiveActionListener {
    void onProfileDialogLevelClick(AllUserModeV1.UsersBean bean, String availableDiamonds, String purchasedDiamonds);

    void onProfileDialogLevelClick(AllUserModeV1.UsersBean bean);

    void onProfileDialogReportClick();

    void onProfileDialogFollowClick();

    void onProfileDialogKickOutClick(AllUserModeV1.UsersBean bean);

    void onProfileDialogMuteClick(AllUserModeV1.UsersBean bean, boolean isMute);

    void onProfileDialogVideoCallClick();

    void onProfileDialogViewProfileClick(AllUserModeV1.UsersBean bean);

    void onReportClick();

    /** The reason picked in the report dialog. */
    void onClickedReport(String reason);

    void onPlanDialog();
}
