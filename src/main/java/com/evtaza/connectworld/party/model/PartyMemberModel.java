package com.evtaza.connectworld.party.model;

/** A member a gift can be sent to. */
public class PartyMemberModel {
    public String user_id;
    public String name;
    public String image;
}
