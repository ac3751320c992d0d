package com.evtaza.connectworld.model;

/** A PK invite in pk-invite-list/&lt;host id&gt;. */
public class RealTimePKUserModel {
    public String invitelog_userid;
    public String name;
    public String profile;
    public String pk_id;
    /** Epoch millis of the invite. */
    public long pk_time;
    public boolean utc_time;
    /** An invite to one more round of a running PK. */
    public boolean pk_is_one_more;

    public long getPk_time() {
        return pk_time;
    }

    public boolean getUtc_time() {
        return utc_time;
    }

    public boolean isPk_is_one_more() {
        return pk_is_one_more;
    }
}
