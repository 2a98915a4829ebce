/*
 * Each getter returns a fixed default when the key is missing: 0, false or the empty string. Each
 * setter writes with apply, which saves in the background, yet a read right after already sees the
 * new value.
 */
package o3.vault.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the default shared preferences, the same ones the settings screen writes.
 */
public class SettingUtil {
    private SharedPreferences preferences;

    public SettingUtil(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getInt(String key) {
        // A key that holds a non-int value makes SharedPreferences throw ClassCastException here.
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
