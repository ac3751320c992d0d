package com.evtaza.connectworld.model;

/** A premium viewer in a host's room (AppConstants.PREMIUM_USER_DB/&lt;host id&gt;). */
public class RealtimePremiumModel {
    public String user_id;
    public String name;
    public String image;
    public String level;
}
