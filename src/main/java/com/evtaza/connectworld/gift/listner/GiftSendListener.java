package com.evtaza.connectworld.gift.listner;

import com.evtaza.connectworld.gift.model.GiftModel;
import com.evtaza.connectworld.party.model.PartyMemberModel;

import java.util.List;

/** The gift dialog: a gift was sent (to selectedMemberList in a party), or the dialog closed. */
public interface GiftSendListener {
    void onGiftsentSuccess(String giftId, String giftName, String giftImage, GiftModel.Tab.CategoryItem gift,
                           int position, List<PartyMemberModel> selectedMemberList);

    void onGiftDismiss();
}
