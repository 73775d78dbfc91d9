/*
 * Eager singleton holding the context. Each getCustomPreference call wraps the named
 * SharedPreferences in a new Preference, and Android returns the same SharedPreferences for the
 * same name.
 */
package com.prilara.sdk.tools.preference;

import android.content.Context;

/**
 * Gives the SDK's named preferences; setContext must come first.
 */
public class PreferenceManager {

    private static final PreferenceManager instance = new PreferenceManager();

    private Context context;

    public static PreferenceManager getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Preference getCustomPreference(String name) {
        return new Preference(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }
}
