/*
 * Wraps the app's default SharedPreferences. Each getter fetches the default preferences again and
 * returns a fixed default when the key is missing: "" for strings, 0 for long and int, and the
 * caller's value for booleans. putValue picks the typed setter from the value's runtime class and
 * writes synchronously with commit.
 */
package com.caldano.passcode.lock.screen.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {

	private SharedPreferences prefs = null;
	private SharedPreferences.Editor editor = null;
	private Context context;

	public PreferenceStore(Context context) {
		this.context = context;
	}

	public Boolean getBoolean(String key, Boolean defaultValue) {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		// defaultValue is unboxed here, so passing null throws NullPointerException.
		return this.prefs.getBoolean(key, defaultValue);
	}

	public String getString(String key) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(key, "");
	}

	/**
	 * Only String, Long, Integer and Boolean are stored; any other type, and null, writes nothing.
	 */
	public void putValue(String key, Object value) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		editor = prefs.edit();
		if (value instanceof String) {
			editor.putString(key, (String) value);
			// commit writes synchronously and returns whether it succeeded, but that result is not
			// used.
			editor.commit();
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
			editor.commit();
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
			editor.commit();
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
			editor.commit();
		}
	}

	public Long getLong(String key) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getLong(key, 0);
	}

	public Integer getInt(String key) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(key, 0);
	}
}
