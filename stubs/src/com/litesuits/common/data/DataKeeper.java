// Stand-in for the com.litesuits common library: values kept in SharedPreferences.
package com.litesuits.common.data;

import android.content.Context;
import android.content.SharedPreferences;

public class DataKeeper {
    private final SharedPreferences sp;

    public DataKeeper(Context context, String fileName) {
        sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public boolean get(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public String get(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    /** The value stored under key (an object is kept as its string form), or null. */
    public Object get(String key) {
        return sp.getAll().get(key);
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void put(String key, Object value) {
        if (value == null) {
            sp.edit().remove(key).apply();
        } else {
            // The object is kept only as its String.valueOf text, so get(key) gives back that
            // string, unlike the library, which serializes the object and restores it.
            sp.edit().putString(key, String.valueOf(value)).apply();
        }
    }
}
