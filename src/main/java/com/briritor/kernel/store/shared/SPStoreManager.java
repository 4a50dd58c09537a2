/*
 * Wraps one private SharedPreferences file behind a single shared instance. It offers typed
 * getters and savers for booleans, ints, longs and strings, and converts objects to and from JSON
 * through fastjson. Every call looks the file up again through the application context, so that
 * context must be available before the first call.
 */
package com.briritor.kernel.store.shared;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import app.locale.AppContextHolder;

/**
 * The app's settings, kept in one SharedPreferences file. Objects are kept as JSON.
 */
public class SPStoreManager {

    private static final String FILE_NAME = "sp_store";
    private static final SPStoreManager INSTANCE = new SPStoreManager();

    public static SPStoreManager getInstance() {
        return INSTANCE;
    }

    /**
     * The preferences are fetched on each call rather than stored, and Android returns the same
     * preferences object for the same file name.
     */
    private SharedPreferences prefs() {
        return AppContextHolder.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reading a key that was saved with another type throws ClassCastException.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public void saveBoolean(String key, boolean value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after the save already sees the value.
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public void saveInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return prefs().getLong(key, 0L);
    }

    public void saveLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public void saveString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void saveObject(String key, Object value) {
        saveString(key, JSON.toJSONString(value));
    }

    /**
     * The object kept under key, or null.
     */
    public <T> T getObject(String key, Class<T> type) {
        // Null is the default here so that a missing key returns null instead of being parsed.
        String json = getString(key, null);
        return json == null ? null : JSON.parseObject(json, type);
    }
}
