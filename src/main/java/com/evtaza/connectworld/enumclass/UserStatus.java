package com.evtaza.connectworld.enumclass;

/** A user's state; the name is what the live node's status holds. */
public enum UserStatus {
    ONLINE, BUSY, OFFLINE, LIVE, PK
}
