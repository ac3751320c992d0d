package com.evtaza.connectworld.model;

/** A co-host on the host's stream, as announced in the room extra info. */
public class InviteCoHostModel {
    public String userID;
    public String name;
    public String avatar;
    public String userType;
    /** "mute" or "unmute". */
    public String audioStatus = "unmute";
    /** Muted by the host (not by the co-host). */
    public boolean isHostMute;

    public InviteCoHostModel() {
    }

    public InviteCoHostModel(String userID, String name, String avatar, String userType) {
        this.userID = userID;
        this.name = name;
        this.avatar = avatar;
        this.userType = userType;
    }
}
