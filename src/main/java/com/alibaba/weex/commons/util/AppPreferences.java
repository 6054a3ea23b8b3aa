package com.alibaba.weex.commons.util;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * String-valued preference store. Keys are lower-cased on every set and get, so lookups ignore
 * case.
 */
public class AppPreferences {

    private HashMap<String, String> prefs = new HashMap<String, String>(20);
    private Bundle preferencesBundleExtras;

    public void setPreferencesBundle(Bundle bundle) {
        preferencesBundleExtras = bundle;
    }

    public void set(String key, String value) {
        // Locale.ENGLISH makes the lower-casing the same whatever the device locale is.
        prefs.put(key.toLowerCase(Locale.ENGLISH), value);
    }

    /**
     * Typed setters store the value's string form, e.g. true becomes "true" and 3 becomes "3".
     */
    public void set(String key, boolean value) {
        set(key, "" + value);
    }

    public void set(String key, int value) {
        set(key, "" + value);
    }

    public void set(String key, double value) {
        set(key, "" + value);
    }

    public Map<String, String> getAll() {
        // Returns the live map, not a copy. Its keys are already lower-cased.
        return this.prefs;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        key = key.toLowerCase(Locale.ENGLISH);

        // Check to see if we have any saved preference
        String value = prefs.get(key);

        if (value != null) {
            // A value was found, so return value
            return Boolean.parseBoolean(value);
        } else {
            // No value was found, so return default value
            return defaultValue;
        }
    }

    public boolean contains(String key) {
        // A key counts as present only if a non-null value is stored under it. The check ignores
        // case like every getter.
        return (getString(key, (String) null) != null);
    }

    public int getInteger(String key, int defaultValue) {
        key = key.toLowerCase(Locale.ENGLISH);

        String value = prefs.get(key);
        // A non-numeric stored value throws NumberFormatException rather than falling back to the
        // default. The int cast drops high bits, e.g. "0x100000001" yields 1.
        if (value != null) {
            // A value was found, so parse it and return the int value
            // Long.decode, unlike Integer.parseInt, also accepts hex values such as "0x0"
            return (int) Long.decode(value).longValue();
        } else {
            return defaultValue;
        }
    }

    public double getDouble(String key, double defaultValue) {
        key = key.toLowerCase(Locale.ENGLISH);

        String value = prefs.get(key);
        if (value != null) {
            // A value was found, so parse it and return the double value
            return Double.valueOf(value);
        } else {
            return defaultValue;
        }
    }

    public String getString(String key, String defaultValue) {
        key = key.toLowerCase(Locale.ENGLISH);

        String value = prefs.get(key);
        return (value != null) ? value : defaultValue;
    }

}
