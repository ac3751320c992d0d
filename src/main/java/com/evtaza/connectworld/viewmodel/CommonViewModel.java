package com.evtaza.connectworld.viewmodel;

import androidx.lifecycle.MutableLiveData;

import org.json.JSONObject;

/** Backend calls shared by the call screens; answers are posted as in LiveViewModel. */
public class CommonViewModel extends ApiViewModel {
    private final MutableLiveData<JSONObject> rewardBonusData = new MutableLiveData<>();

    /** Adds bonusDiamond to the user's diamonds; the answer carries the new balance in "diamond". */
    public void getRewardBonus(String userId, String userType, String bonusDiamond) {
        post("reward/bonus", rewardBonusData, "user_id", userId, "user_type", userType, "bonus_diamond", bonusDiamond);
    }

    public MutableLiveData<JSONObject> getMutableRewardBonusData() {
        return rewardBonusData;
    }
}
