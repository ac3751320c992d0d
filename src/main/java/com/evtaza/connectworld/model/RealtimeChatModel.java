/*
 * Carries one live-chat message as public fields. Type is a text code, and the gift, diamond
 * balances and last-call summary sit beside the text, so one class covers every message kind.
 * Getters and setters are uneven: image has only a getter, the lastCall fields and missedCall have
 * only setters, and isHost, isMentioned and isAnimStarted have neither, so code reads or writes
 * those fields directly.
 */
package com.evtaza.connectworld.model;

import com.evtaza.connectworld.gift.model.GiftModel;

/**
 * One message of a host's live chat (AppConstants.REALTIME_CHAT_DB/&lt;host id&gt;). type: "1" text,
 * "2" gift, "4" joined, "5" left, "7" kicked out, "12" system, "13" last-call summary,
 * "103"/"104" muted/unmuted, "Admin" the notice.
 */
public class RealtimeChatModel {
    public String user_id;
    public String name;
    public String image;
    public String level;
    public String user_type;
    /**
     * Held as a String, so codes such as "103" are compared as text, not as numbers.
     */
    public String type;
    public String message;
    /**
     * Both diamond counts are text; parse them before doing arithmetic.
     */
    public String available_diamonds;
    public String purchased_diamonds;
    /**
     * A nested type of GiftModel; no constructor or setter here fills it, so it stays null unless
     * a reader or caller sets the field.
     */
    public GiftModel.Tab.CategoryItem gift;
    public String lastCallUserName;
    public String lastCallUserProfile;
    public String lastCallDuration;
    public String lastCallDiamondSpent;
    public String lastCallReceivedGift;
    /** "1" when a card was received in a free call. */
    public String lastCallCard;
    // Local marks, set by the screen.
    public boolean missedCall;
    /**
     * These three marks start false and have no setters; the screen writes the fields directly.
     */
    public boolean isHost;
    public boolean isMentioned;
    public boolean isAnimStarted;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Image can be read through this getter but has no setter.
     */
    public String getImage() {
        return image;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAvailable_diamonds() {
        return available_diamonds;
    }

    public void setAvailable_diamonds(String available_diamonds) {
        this.available_diamonds = available_diamonds;
    }

    public String getPurchased_diamonds() {
        return purchased_diamonds;
    }

    public void setPurchased_diamonds(String purchased_diamonds) {
        this.purchased_diamonds = purchased_diamonds;
    }

    /**
     * The last-call fields can only be written through setters here; reads go through the public
     * fields.
     */
    public void setLastCallUserName(String lastCallUserName) {
        this.lastCallUserName = lastCallUserName;
    }

    public void setLastCallUserProfile(String lastCallUserProfile) {
        this.lastCallUserProfile = lastCallUserProfile;
    }

    public void setLastCallDuration(String lastCallDuration) {
        this.lastCallDuration = lastCallDuration;
    }

    public void setLastCallDiamondSpent(String lastCallDiamondSpent) {
        this.lastCallDiamondSpent = lastCallDiamondSpent;
    }

    public void setLastCallReceivedGift(String lastCallReceivedGift) {
        this.lastCallReceivedGift = lastCallReceivedGift;
    }

    public void setLastCallCard(String lastCallCard) {
        this.lastCallCard = lastCallCard;
    }

    public void setMissedCall(boolean missedCall) {
        this.missedCall = missedCall;
    }
}
