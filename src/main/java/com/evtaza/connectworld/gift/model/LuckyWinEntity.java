/*
 * Carries one win's display fields as text. Only the constructor fills them.
 * GiftControlLayout.addLuckyWin reads fromUserPic, winEnergy and giftName.
 */
package com.evtaza.connectworld.gift.model;

/** The sender's own lucky win, shown in the gift banner. */
public class LuckyWinEntity {
    public String fromUserPic;
    public String giftUrl;
    public String giftName;
    /**
     * Kept as text, so it goes straight into the formatted banner string.
     */
    public String winEnergy;
    public String fromVLevel;

    public LuckyWinEntity(String fromUserPic, String giftUrl, String giftName, String winEnergy, String fromVLevel) {
        this.fromUserPic = fromUserPic;
        this.giftUrl = giftUrl;
        this.giftName = giftName;
        this.winEnergy = winEnergy;
        this.fromVLevel = fromVLevel;
    }
}
