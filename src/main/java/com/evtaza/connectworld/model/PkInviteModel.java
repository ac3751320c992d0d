/*
 * Holds the profile of a host invited to a PK as public fields with no logic. It has the same
 * twelve text fields as LiveDetailModel.OpponentUserDetail.
 */
package com.evtaza.connectworld.model;

/** A host invited to a PK. */
public class PkInviteModel {
    public String user_id;
    public String name;
    public String age;
    public String profile_image;
    public String device_token;
    public String language;
    public String location;
    public String energy;
    public String call_rate;
    public String level;
    public String status;
    public String user_type;

    /**
     * The empty constructor leaves every field null, for code that fills the fields one by one.
     */
    public PkInviteModel() {
    }

    /**
     * Every argument is a String, so the compiler can't catch two swapped arguments; pass them in
     * the field order shown.
     */
    public PkInviteModel(String user_id, String name, String age, String profile_image, String device_token,
                         String language, String location, String energy, String call_rate, String level,
                         String status, String user_type) {
        this.user_id = user_id;
        this.name = name;
        this.age = age;
        this.profile_image = profile_image;
        this.device_token = device_token;
        this.language = language;
        this.location = location;
        this.energy = energy;
        this.call_rate = call_rate;
        this.level = level;
        this.status = status;
        this.user_type = user_type;
    }
}
