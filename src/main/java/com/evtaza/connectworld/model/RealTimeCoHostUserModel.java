package com.evtaza.connectworld.model;

/** A co-host invite in sub-cohost-invite-list/&lt;host id&gt;. */
public class RealTimeCoHostUserModel {
    public String invitelog_userid;
    public String name;
    public String profile;
    /** Epoch millis of the invite. */
    public long time;
    public boolean utc_time;
}
