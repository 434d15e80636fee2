package com.vellatia.sdk.d;

import android.content.SharedPreferences;

/**
 * Keeps strings and booleans under StorageKey names in the app's SharedPreferences.
 */
public class KeyValueStore {
    public final SharedPreferences prefs;

    public KeyValueStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Returns the value stored in the given preferences under the key, or def when there is none.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(StorageKey key, T def, SharedPreferences prefs) {
        Object value = prefs.getAll().get(key.name());
        return value == null ? def : (T) value;
    }

    /** Stores a Boolean as a boolean and anything else as its text. */
    public void put(StorageKey key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key.name(), (Boolean) value);
        } else {
            editor.putString(key.name(), String.valueOf(value));
        }
        editor.apply();
    }
}
