/*
 * Stores and reads strings under keys in a private preferences file named "AppDataStore", opening
 * the file again through the kept context on every call.
 */
package com.example.savekeysappv2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store in the app's private SharedPreferences. It is built before its activity has a
 * base context, so it keeps the context and reaches the preferences on each call.
 */
public class AppDataStore {

    private final Context context;

    public AppDataStore(Context context) {
        this.context = context;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("AppDataStore", Context.MODE_PRIVATE);
    }

    public void putStringValue(String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // getStringValue right after sees the new value.
        preferences().edit().putString(key, value).apply();
    }

    /**
     * A key never written reads as the text "null", which SignInScreenActivity takes as first use.
     */
    public String getStringValue(String key) {
        return preferences().getString(key, "null");
    }

}
