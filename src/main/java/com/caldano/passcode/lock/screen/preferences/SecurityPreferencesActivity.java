/*
 * Shows the security settings screen, a PIN checkbox and a change-passcode entry whose enabled
 * state follows the box. Ticking the box opens SetPinActivity, and cancelling that setup unticks
 * the box again in onActivityResult; the change entry opens SetPinActivity whenever it is clicked.
 */
package com.caldano.passcode.lock.screen.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.caldano.passcode.lock.screen.R;

/**
 * Security settings: a PIN toggle and a change-passcode entry, which open SetPinActivity with
 * requests 13 and 14.
 */
public class SecurityPreferencesActivity extends PreferenceActivity
		implements Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {
	private PreferenceStore preferenceStore;
	private Preference newPasscodePref;
	private String clickedKey;
	private CheckBoxPreference pinEnablePref;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a cancelled request 13 is acted on; results for 14 and successful setups leave the
		// screen as it is.
		if (requestCode == 13 && resultCode == RESULT_CANCELED)
			pinEnablePref.setChecked(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference_security);
		preferenceStore = new PreferenceStore(getApplicationContext());

		newPasscodePref = getPreferenceScreen().findPreference(
				"pref_new_passcode");
		newPasscodePref.setOnPreferenceClickListener(this);
		pinEnablePref = (CheckBoxPreference) getPreferenceScreen()
				.findPreference("pref_pin_enable");
		// Both listeners are set on the checkbox. A click toggles the box and runs
		// onPreferenceChange first, then onPreferenceClick sees the new state.
		pinEnablePref.setOnPreferenceClickListener(this);
		pinEnablePref.setOnPreferenceChangeListener(this);
		
		// The initial enabled state mirrors the saved checkbox.
		newPasscodePref.setEnabled(pinEnablePref.isChecked());

	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		clickedKey = preference.getKey();
		if (clickedKey.equals("pref_pin_enable")) {
			// newValue is applied here by hand because returning false stops the framework from
			// applying it.
			pinEnablePref.setChecked((Boolean) newValue);
			if (pinEnablePref.isChecked()) {
				newPasscodePref.setEnabled(true);
			} else
				newPasscodePref.setEnabled(false);
		}
		
		return false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
        Log.e("SECURITY PREFERENCES","PREF CLICK");
        clickedKey = preference.getKey();


		if (clickedKey.equals("pref_pin_enable")) {
			// Checked here means the box was just turned on, so only switching the PIN on starts
			// setup.
			if (pinEnablePref.isChecked()) {
				Intent setPinIntent = new Intent(
						SecurityPreferencesActivity.this, SetPinActivity.class);
				startActivityForResult(setPinIntent, 13);
			}
		}
		if (clickedKey.equals("pref_new_passcode")) {
			Intent setPinIntent = new Intent(SecurityPreferencesActivity.this,
					SetPinActivity.class);
			// Its own request code, so backing out of a change keeps the PIN on.
			startActivityForResult(setPinIntent, 14);
		}

		return false;
	}

}
