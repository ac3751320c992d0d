/*
 * Observer for PK invite replies on the newer host live screen. A null reply shows
 * response_is_null, and a false status shows the server message. A true status with invite false
 * writes an accept record for currentPK_id with the saved user id, type, name and picture.
 */
package com.evtaza.connectworld.zego.view.activity;

import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.milky.app.R;

import org.json.JSONObject;

public final class NewActivityPkInviteHandler implements Observer<JSONObject> {
    public final ZegoHostLiveActivityNew activity;

    @Override
    public final void onChanged(JSONObject object) {
        if (object != null) {
            try {
                if (object.getBoolean("status")) {
                    // An invite value of true leaves nothing to do here.
                    if (!object.getBoolean("invite")) {
                        activity.insertRealtimePkReqFirebase(activity.currentPK_id, "", activity.prefsHelper.getString("user_id"), "false", "accept", false, false, "", activity.prefsHelper.getString("user_type"), "", activity.prefsHelper.getString("name"), "", activity.prefsHelper.getString("profile_picture"), null);
                    }
                } else {
                    Toast.makeText(activity, object.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // A missing or mistyped key throws JSONException from getBoolean or getString,
                // which is only printed, with no toast.
                e.printStackTrace();
            }
        } else {
            Toast.makeText(activity, R.string.response_is_null, Toast.LENGTH_SHORT).show();
        }
    }

    public NewActivityPkInviteHandler(ZegoHostLiveActivityNew activity) {
        this.activity = activity;
    }
}
