package com.evtaza.connectworld.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The signed-in user's preferences (user_id, name, user_type, level, profile_picture, diamond …). */
public class PrefsHelper {
    private final SharedPreferences prefs;

    public PrefsHelper(Context context) {
        prefs = context.getSharedPreferences("milky_user", Context.MODE_PRIVATE);
    }

    /** The stored text, null when the key was never set. */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public String getStringOrDefault(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** The user's currency ("" when unset). */
    public String getCurrency() {
        return prefs.getString("currency", "");
    }

    /** The user's details as stored at login (JSON), null when unset. */
    public String getUserDetails() {
        return prefs.getString("user_details", null);
    }
}
