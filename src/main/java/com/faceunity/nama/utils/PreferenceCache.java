package com.faceunity.nama.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The beauty panel's saved settings, as text in shared preferences.
 */
public class PreferenceCache {
    public static PreferenceCache instance;

    private final SharedPreferences preferences;

    public PreferenceCache(Context context) {
        preferences = context.getSharedPreferences("faceunity_cache", Context.MODE_PRIVATE);
    }

    /** Returns the saved text, or the literal "null" when nothing is saved under key. */
    public String getValues(String key) {
        return preferences.getString(key, "null");
    }

    public void updateValues(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
