/*
 * Runs the visual settings screen for picking a wallpaper image and a text colour, with its own ad
 * bubble. The gallery entry opens the image picker, and onActivityResult stores the chosen file's
 * path. The colour entry opens ColorPickerDialog, whose callback saves TEXT_COLOR. Both write the
 * same preference keys as the matching entries in MainPreferencesActivity, so a choice made on
 * either screen replaces the other's.
 */
package com.caldano.passcode.lock.screen.preferences;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;

import com.appnext.appnextsdk.Appnext;
import com.caldano.passcode.lock.screen.R;

public class VisualPreferences extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {
	private PreferenceStore preferenceStore;
	private String clickedKey;
	private Preference galleryPref;
	private Preference galleryAppPref;
	private Preference colorPickerPref;
	private Intent galleryIntent;
	private ColorPickerDialog colorPickerDialog;
	Appnext appnext;

	/**
	 * The internal images table is used when external storage is not mounted, the external one
	 * otherwise; only the KitKat lookup queries it.
	 */
	private Uri getImageContentUri() {
		Uri uri;

		if (!Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
		} else {
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}

		return uri;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked: every RESULT_OK is treated as an image pick, which
		// holds because 1001 is the only request this screen starts.
		if (resultCode == RESULT_OK) {
			Uri selectedImageUri = data.getData();
			String wallpaperPath;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// From KitKat the document id looks like "image:42". The part after the colon is
				// used as the MediaStore _ID, giving "_id=42". Only the media provider's ids are
				// MediaStore ids; a document from another provider has no file path, so the
				// wallpaper is kept.
				if (!"com.android.providers.media.documents".equals(selectedImageUri.getAuthority()))
					return;
				String wpID = selectedImageUri.getLastPathSegment()
						.split(":")[1];

				String[] column = { MediaStore.Images.Media.DATA };
				String sel = MediaStore.Images.Media._ID + "=" + wpID;

				// The activity manages this cursor's lifecycle, so it is not closed here, unlike
				// the cursor in the older-version branch.
				Cursor cursor = managedQuery(getImageContentUri(), column, sel,
						null, null);
				if (cursor.moveToFirst()) {

					int columnIndex = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);

					wallpaperPath = cursor.getString(columnIndex);
				} else {
					// When no row matches there is no file path, so the wallpaper is kept.
					return;
				}

				// Storing 0 as wallpaper alongside the path mirrors MainPreferencesActivity, and
				// replaces the resource id it stores on first run.
				preferenceStore.putValue("wallpaper_custom", wallpaperPath);
				preferenceStore.putValue("wallpaper", 0);
			} else {
				// Storing the path of the selected wallpaper into the
				// preferences
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				// Getting the image path from Gallery
				Cursor cursor = getContentResolver().query(selectedImageUri,
						filePathColumn, null, null, null);
				// A null cursor or an empty result leaves the saved wallpaper unchanged.
				if (cursor == null || !cursor.moveToFirst())
					return;
				wallpaperPath = cursor.getString(cursor
						.getColumnIndex(filePathColumn[0]));
				cursor.close();
				preferenceStore.putValue("wallpaper_custom", wallpaperPath);
				preferenceStore.putValue("wallpaper", 0);
			}
		}

	}

	@Override
	public void onBackPressed()
	{
		// The first back press only hides the bubble shown in onCreate; the next one leaves the
		// screen.
		if(appnext.isBubbleVisible() == true) {
            appnext.hideBubble();
        } else {
            super.onBackPressed();

        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appnext = new Appnext(this);
		appnext.setAppID("YOUR_APPNEXT_APP_ID");
		// The bubble appears as soon as the screen opens.
		appnext.showBubble();
		preferenceStore = new PreferenceStore(getApplicationContext());
		addPreferencesFromResource(R.xml.preference_visual);

		// Only click listeners are registered, so onPreferenceChange is never called by these
		// preferences.
		galleryPref = getPreferenceScreen().findPreference("pref_gallery_choser");
		galleryPref.setOnPreferenceClickListener(this);
        galleryAppPref = getPreferenceScreen().findPreference("pref_gallery_app");
        galleryAppPref.setOnPreferenceClickListener(this);
        colorPickerPref = getPreferenceScreen().findPreference("pref_color_picker");
        colorPickerPref.setOnPreferenceClickListener(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {


        return false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The keys differ, so at most one branch runs. Returning false leaves the click unhandled,
		// so the framework applies its default behaviour.
		clickedKey = preference.getKey();

	
        if (clickedKey.equals("pref_gallery_choser")) {

            // KitKat and later get the document picker, matching the document-id lookup in
            // onActivityResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                galleryIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                galleryIntent.setType("image/*");
                galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
            }
            else {
                galleryIntent = new Intent();
                galleryIntent.setType("image/*");
                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
            }

            startActivityForResult(
                    Intent.createChooser(galleryIntent, "Select Picture"), 1001);
        }
        if (clickedKey.equals("pref_color_picker")) {
            colorPickerDialog = new ColorPickerDialog(this, 0xFFFFFF,
                    new ColorPickerDialog.OnColorChangedListener() {

                        @Override
                        public void onColorChanged(Integer integer) {
                            // Opaque colours are negative ints because of the alpha's top bit, and
                            // they are stored as they are. A non-negative value, such as the
                            // starting 0xFFFFFF (16777215, alpha 0), becomes Color.WHITE, which is
                            // -1.
                            if (integer >= 0){
                                integer=Color.WHITE;
                            }
                            preferenceStore.putValue("TEXT_COLOR",
                                    integer);

                        }
                    });
            colorPickerDialog
                    .setTitle(getString(R.string.pick_a_color));
            colorPickerDialog.show();

        }
		return false;
	}


}
