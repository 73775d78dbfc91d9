/*
 * Thin wrapper over one SharedPreferences. apply() updates memory at once and writes to disk in
 * the background without reporting failure.
 */
package com.prilara.sdk.tools.preference;

import android.content.SharedPreferences;

/**
 * One set of SharedPreferences.
 */
public class Preference {

    private final SharedPreferences preferences;

    Preference(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
