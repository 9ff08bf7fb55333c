/*
 * Reads and writes typed values in one private SharedPreferences file named
 * "application_preferences", using the context passed in. Every method opens that file again and
 * overwrites the preferences field, so no state carries between calls beyond the context. Getters
 * that take no default fall back to false, 0 or null.
 */
package com.caltario.television.controller.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Kept as given; every call needs it, so it must stay usable for as long as the helper is.
     */
    private Context context;


    public PreferenceHelper(Context context) {
        this.context = context;
    }




    public int getInt(String key, int defValue) {
        preferences = context.getSharedPreferences("application_preferences", Context.MODE_PRIVATE);
        return preferences.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        preferences = context.getSharedPreferences("application_preferences", Context.MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }

    public void clearAll() {
        preferences = context.getSharedPreferences("application_preferences", Context.MODE_PRIVATE);
        // Removes every key in the file, including values written through other instances, since
        // all of them share the same file name.
        preferences.edit().clear().apply();
    }


    public boolean getBoolean(String key) {
        preferences = context.getSharedPreferences("application_preferences", Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    public boolean getBooleanWithDefault(String key, boolean defValue) {
        preferences = context.getSharedPreferences("application_preferences", Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defValue);
    }

    public int getIntOrZero(String key) {
        preferences = context.getSharedPreferences("application_preferences", Context.MODE_PRIVATE);
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int val) {
        preferences = context.getSharedPreferences("application_preferences", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putInt(key, val);
        // apply updates the in-memory values at once and writes to disk in the background. A get
        // right after a put therefore already sees the new value, and no write result is reported.
        editor.apply();
    }

    public void putString(String key, String val) {
        preferences = context.getSharedPreferences("application_preferences", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString(key, val);
        editor.apply();
    }

    public void putBoolean(String key, boolean val) {
        preferences = context.getSharedPreferences("application_preferences", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean(key, val);
        editor.apply();
    }


    public String getStringOrNull(String key) {
        preferences = context.getSharedPreferences("application_preferences", Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }

}
