package com.evtaza.connectworld.model;

import java.io.Serializable;

/**
 * One entry of the host's incoming list: a 1-to-1 call (call_list_v4), a PK invite or a co-host
 * invite. Passed to the call screen as the intent extra "model".
 */
public class CallDetailsModel implements Serializable {
    public String call_log_id;
    public String call_log_key;
    public String from_user_id;
    public String from_user_name;
    public String from_user_profile;
    public String to_user_id;
    /** Epoch millis as text. */
    public String call_time;
    /** true when call_time / pk_time / subCoHost_time were taken on the server-adjusted UTC clock. */
    public boolean utc_time;
    public String invitelog_userid;
    public String pk_id;
    public long pk_time;
    public long subCoHost_time;
    public boolean ispkInvite;
    public boolean coHostInvite;

    public void setFrom_user_name(String from_user_name) {
        this.from_user_name = from_user_name;
    }

    public void setFrom_user_profile(String from_user_profile) {
        this.from_user_profile = from_user_profile;
    }

    public String getInvitelog_userid() {
        return invitelog_userid;
    }

    public void setInvitelog_userid(String invitelog_userid) {
        this.invitelog_userid = invitelog_userid;
    }

    public void setPk_id(String pk_id) {
        this.pk_id = pk_id;
    }

    public void setPk_time(long pk_time) {
        this.pk_time = pk_time;
    }

    public void setSubCoHost_time(long subCoHost_time) {
        this.subCoHost_time = subCoHost_time;
    }

    public void setIspkInvite(boolean ispkInvite) {
        this.ispkInvite = ispkInvite;
    }

    public boolean getIspkInvite() {
        return ispkInvite;
    }

    public void setCoHostInvite(boolean coHostInvite) {
        this.coHostInvite = coHostInvite;
    }

    public boolean getCoHostInvite() {
        return coHostInvite;
    }
}
