package com.evtaza.connectworld.gift.model;

/** A lucky-gift win, broadcast to every room (AppConstants.LUCKY_NOTIFY_DB). */
public class GlobalWinGiftEntity {
    public String fromUsedrID;
    public String fromUserPic;
    public String fromVLevel;
    public String giftUrl;
    public String giftName;
    public long winEnergy;
    /** Set once the banner has been shown. */
    public boolean isGo;
}
