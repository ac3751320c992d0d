package com.evtaza.connectworld.zego.view.activity;

import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.milky.app.R;

import org.json.JSONObject;

public final class MergePKObserver implements Observer<JSONObject> {
    public final ZegoHostLiveActivity_BackUp activity;

    @Override
    public final void onChanged(JSONObject object) {
        // The merge response of a random PK match. A missing response only shows a toast.
        if (object != null) {
            try {
                if (object.getBoolean("status")) {
                    // A merged match that did not come from an invite is recorded as accepted on
                    // the realtime PK request of the current PK id, under this host's profile.
                    if (!object.getBoolean("invite")) {
                        activity.insertRealtimePkReqFirebase(activity.currentPK_id, "", activity.prefsHelper.getString("user_id"), "false", "accept", false, false, "", activity.prefsHelper.getString("user_type"), "", activity.prefsHelper.getString("name"), "", activity.prefsHelper.getString("profile_picture"), null);
                    }
                } else {
                    Toast.makeText(activity, object.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(activity, R.string.response_is_null, Toast.LENGTH_SHORT).show();
        }
    }

    public MergePKObserver(ZegoHostLiveActivity_BackUp activity) {
        this.activity = activity;
    }
}
