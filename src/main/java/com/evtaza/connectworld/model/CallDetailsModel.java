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
    public Boolean utc_time;
    public String invitelog_userid;
    public String pk_id;
    public long pk_time;
    public long subCoHost_time;
    public boolean ispkInvite;
    public boolean coHostInvite;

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
