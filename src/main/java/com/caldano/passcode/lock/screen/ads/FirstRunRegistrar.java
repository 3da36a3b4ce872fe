package com.caldano.passcode.lock.screen.ads;

import android.content.Context;

import com.caldano.passcode.lock.screen.preferences.PreferenceStore;

/**
 * Records the time of the app's first run in the default preferences, once; force records it
 * again.
 */
public class FirstRunRegistrar {

	public FirstRunRegistrar(Context context, boolean force) {
		PreferenceStore prefs = new PreferenceStore(context);
		if (force || prefs.getLong("first_run_time") == 0) {
			prefs.putValue("first_run_time", System.currentTimeMillis());
		}
	}
}
