package com.evtaza.connectworld.model;

/**
 * A PK request (AppConstants.PK_REQUEST_DB/&lt;pk id&gt;). invite "true"/"false"; status "waiting",
 * "accept", "idle", "Draw" …; result null while the PK runs, then "Draw" or the winner's user id.
 */
public class RealtimePKReqModel {
    public String host1;
    public String host2;
    public String host1_username;
    public String host2_username;
    public String invite;
    public String status;
    public String result;
    public LiveDetailModel.OpponentUserDetail host1_user_details;
    public LiveDetailModel.OpponentUserDetail host2_user_details;

    public String getHost1() {
        return host1;
    }

    public String getHost2() {
        return host2;
    }

    public String getHost1_username() {
        return host1_username;
    }

    public String getHost2_username() {
        return host2_username;
    }

    public String getInvite() {
        return invite;
    }

    public String getStatus() {
        return status;
    }

    public String getResult() {
        return result;
    }

    public LiveDetailModel.OpponentUserDetail getHost1_user_details() {
        return host1_user_details;
    }

    public LiveDetailModel.OpponentUserDetail getHost2_user_details() {
        return host2_user_details;
    }
}
