/*
 * Runs the app's main settings screen. On creation it stops LockScreenService if it is running and
 * starts it again, shows an ad bubble, sets up the default wallpaper once, and attaches listeners
 * to the preferences loaded from XML. Clicks and checkbox changes either open other screens or
 * start SetPinActivity and the image picker for a result. onActivityResult then updates the PIN
 * entries or stores the picked image's file path. The PIN checkbox and the change-passcode entry
 * are kept in step across onCreate, onPreferenceChange and onActivityResult: the entry is enabled
 * with the passcode icon only while the box is checked. Every pause creates a FirstRunRegistrar
 * and schedules a NotificationAd alarm.
 */
package com.caldano.passcode.lock.screen.preferences;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;

import com.appnext.appnextsdk.Appnext;
import com.caldano.passcode.lock.screen.LockScreenService;
import com.caldano.passcode.lock.screen.R;
import com.caldano.passcode.lock.screen.ads.AdManager;
import com.caldano.passcode.lock.screen.ads.FirstRunRegistrar;
import com.caldano.passcode.lock.screen.ads.NotificationAd;

/**
 * Main settings screen. It starts PIN setup with request 1231, change passcode with request 1232
 * and the image picker with request 1001, then acts on their results in onActivityResult.
 */
@SuppressLint("NewApi")
public class MainPreferencesActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    public static String sharedDataName = "MySharedData";
    private static final String logTag = null;
    private final boolean ready = true;
    private PreferenceStore preferenceStore;
    /**
     * Change-passcode entry. Its enabled state and icon track pinEnablePref: the passcode icon
     * when on, passcode_n when off.
     */
    private Preference newPasscodePref;
    /**
     * Key of the last clicked preference, read only within onPreferenceClick.
     */
    private String clickedKey;
    private ColorPickerDialog colorPickerDialog;
    private CheckBoxPreference pinEnablePref;
    /**
     * Rebuilt on every picker click, so it never carries settings from an earlier pick.
     */
    private Intent galleryIntent;
    /**
     * True once the default wallpaper setup has run; read from the store in onCreate.
     */
    private boolean firstRun;
    private CheckBoxPreference hoursFormatPref;
    private Preference rateAppPref;
    private Preference aboutPref;
    private Preference visualPref;
    /**
     * This screen's own bubble, separate from the one AdManager holds; onKeyDown checks both.
     */
    Appnext appnext;

    /**
     * Chooses the MediaStore table that the KitKat id lookup queries. It uses the internal images
     * table when external storage is not mounted (any state other than mounted, compared
     * case-insensitively), and the external one otherwise.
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

    /**
     * Scans the running services the ActivityManager reports (the Integer.MAX_VALUE cap asks for
     * all of them) and matches on the fully qualified class name. It returns false when none
     * matches, including when the list is empty.
     */
    private boolean isServiceRunning(Class serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to AdManager before this screen handles it, whatever the request
        // code.
        AdManager.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // PIN set and confirmed: show the passcode icon, enable changing it and tick the box.
            // Request 1232 has no branch here, so a changed PIN leaves the screen as it is.
            if (requestCode == 1231) {
                Drawable icon = getResources().getDrawable(
                        R.drawable.passcode);
                newPasscodePref.setIcon(icon);
                newPasscodePref.setEnabled(true);
                pinEnablePref.setChecked(true);

            } else if (requestCode == 1001) {
                // 1001 is the image pick.
                Uri selectedImageUri = data.getData();
                String wallpaperPath;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // From KitKat the picker returns a document id such as "image:42". The part
                    // after the colon is used as the MediaStore _ID, giving the selection
                    // "_id=42". Only the media provider's ids are MediaStore ids; a document from
                    // another provider has no file path, so the wallpaper is kept.
                    if (!"com.android.providers.media.documents".equals(selectedImageUri.getAuthority()))
                        return;
                    String wpID = selectedImageUri.getLastPathSegment()
                            .split(":")[1];

                    String[] column = { MediaStore.Images.Media.DATA };
                    String sel = MediaStore.Images.Media._ID + "=" + wpID;

                    // managedQuery hands the cursor's lifecycle to the activity, so unlike the
                    // pre-KitKat branch it is not closed here.
                    Cursor cursor = managedQuery(getImageContentUri(), column,
                            sel, null, null);
                    if (cursor.moveToFirst()) {

                        int columnIndex = cursor
                                .getColumnIndex(MediaStore.Images.Media.DATA);

                        wallpaperPath = cursor.getString(columnIndex);
                    } else {
                        // When no row matches there is no file path, so the wallpaper is kept.
                        return;
                    }

                    // The path goes to wallpaper_custom, and wallpaper is set to 0, replacing the
                    // resource id that onCreate stores on first run.
                    preferenceStore.putValue("wallpaper_custom",
                            wallpaperPath);
                    preferenceStore.putValue("wallpaper", 0);
                } else {
                    // Storing the path of the selected wallpaper into the
                    // preferences
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };

                    // Getting the image path from Gallery
                    Cursor cursor = getContentResolver().query(
                            selectedImageUri, filePathColumn, null, null, null);
                    // A null cursor or an empty result leaves both wallpaper keys unchanged.
                    if (cursor == null || !cursor.moveToFirst())
                        return;
                    wallpaperPath = cursor.getString(cursor
                            .getColumnIndex(filePathColumn[0]));
                    cursor.close();
                    preferenceStore.putValue("wallpaper_custom",
                            wallpaperPath);
                    preferenceStore.putValue("wallpaper", 0);
                }
            }
        }
        // Backing out of PIN setup undoes the tick that onPreferenceChange applied before starting
        // it, and returns the change entry to its disabled state.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 1231) {
            Drawable icon = getResources().getDrawable(
                    R.drawable.passcode_n);
            newPasscodePref.setIcon(icon);
            newPasscodePref.setEnabled(false);
            pinEnablePref.setChecked(false);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bubble is shown as soon as the screen is created; onKeyDown hides it on the first
        // back press.
        appnext = new Appnext(this);
        appnext.setAppID("YOUR_APPNEXT_APP_ID");
        appnext.showBubble();
        Intent i = new Intent(MainPreferencesActivity.this, LockScreenService.class);
        // If the service is running, stop it and start it again
        if (isServiceRunning(LockScreenService.class))
            stopService(new Intent(MainPreferencesActivity.this,
                    LockScreenService.class));
        // This runs in both cases, so the service is started whether or not it was already
        // running.
        startService(i);

        preferenceStore = new PreferenceStore(getApplicationContext());
        setContentView(R.layout.preference_layout);
        addPreferencesFromResource(R.xml.preference);

        AdManager.init(this, this);
        // if first run, create default wallpaper
        firstRun = preferenceStore.getBoolean("first_run", false);
        if (!firstRun) {
            CustomDialog.saveDefaultWallpaper(getApplicationContext());
            // set default wallpaper
            TypedArray imgs = getResources().obtainTypedArray(
                    R.array.images_resource);
            preferenceStore.putValue("wallpaper", imgs.getResourceId(0, 0));
            preferenceStore.putValue("first_run", true);
        }

        // Removes the dividers between preference rows.
        getListView().setDivider(null);

        newPasscodePref = getPreferenceScreen().findPreference(
                "pref_new_passcode");
        newPasscodePref.setOnPreferenceClickListener(this);

        pinEnablePref = (CheckBoxPreference) getPreferenceScreen()
                .findPreference("pref_pin_enable");
        pinEnablePref.setOnPreferenceChangeListener(this);
        // Restores the off state from the saved checkbox: change entry disabled with the
        // passcode_n icon, matching what onActivityResult and onPreferenceChange do when the PIN
        // is turned off.
        if (pinEnablePref.isChecked() == false) {
            newPasscodePref.setEnabled(false);
            Drawable icon = getResources().getDrawable(
                    R.drawable.passcode_n);
            newPasscodePref.setIcon(icon);
        }

        hoursFormatPref = (CheckBoxPreference) getPreferenceScreen()
                .findPreference("pref_hours_format");
        // Only the 24-hour title is set here; when unchecked, the title from the XML stays until
        // the first click.
        if (hoursFormatPref.isChecked()) {
            hoursFormatPref.setTitle("24 hours time format");
        }
        hoursFormatPref.setOnPreferenceClickListener(this);

        rateAppPref = getPreferenceScreen().findPreference("pref_rate_app");
        rateAppPref.setOnPreferenceClickListener(this);

        visualPref = getPreferenceScreen().findPreference("pref_visual");
        visualPref.setOnPreferenceClickListener(this);

        aboutPref = getPreferenceScreen().findPreference("pref_about");
        aboutPref.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, this screen's bubble is hidden first. If the AdManager bubble is showing, the
        // screen closes; otherwise AdManager.showRateDialog runs. Back is always consumed, and other
        // keys are reported as unhandled.
        if (ready) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    Appnext managerAppnext = AdManager.getAppnext();

                    if (this.appnext.isBubbleVisible() == true) {
                        Log.e(logTag, "BUBLE VISIBLE");
                        this.appnext.hideBubble();
                    } else if(managerAppnext.isBubbleVisible() == true) {
                        finish();

                    } else {
                        Log.e(logTag, "BUBLE INVISIBLE");
                        AdManager.showRateDialog();
                    }
                    return true;

            }
        }
        return false;

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("ON PAUSE ", "ON PAUSE");
        // Unlike the first_run check in onCreate, nothing gates these two calls, so they run on
        // each pause.
        new FirstRunRegistrar(this, false);
        new NotificationAd().scheduleAlarm(getBaseContext(), 8);
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false below stops the framework from applying newValue itself, so the explicit
        // setChecked is what changes the box.
        if (preference.getKey().equals("pref_pin_enable")) {

            pinEnablePref.setChecked((Boolean) newValue);
            if (pinEnablePref.isChecked()) {


                // Ticking the box only starts PIN setup. onActivityResult with 1231 then confirms
                // the tick, or removes it again on cancel.
                Intent setPinIntent = new Intent(
                        MainPreferencesActivity.this, SetPinActivity.class);
                startActivityForResult(setPinIntent, 1231);

            } else {
                Drawable icon = getResources().getDrawable(
                        R.drawable.passcode_n);
                newPasscodePref.setIcon(icon);
                newPasscodePref.setEnabled(false);
                // Turning the PIN off writes null to pin_coordinates_pref through a new store
                // instance.
                PreferenceStore prefstore = new PreferenceStore(getApplicationContext());
                prefstore.putValue("pin_coordinates_pref", null);

            }
        }
        return false;

    }

    @SuppressLint("InlinedApi")
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Each key is tested in its own if, and the keys differ, so at most one branch runs per
        // click. The method returns true, marking every click as handled.
        clickedKey = preference.getKey();
        if (clickedKey.equals("pref_visual")) {

            Intent intent = new Intent(MainPreferencesActivity.this, VisualPreferences.class);
            startActivity(intent);
        }

        if (clickedKey.equals("pref_gallery_choser")) {

            // From KitKat the document picker is used, which is why onActivityResult parses a
            // document id there; older versions get a content URI that it queries directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                galleryIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                galleryIntent.setType("image/*");
                galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
            } else {
                galleryIntent = new Intent();
                galleryIntent.setType("image/*");
                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
            }

            startActivityForResult(
                    Intent.createChooser(galleryIntent, "Select Picture"), 1001);
        }

        if (clickedKey.equals("pref_about")) {
            Intent aboutIntent = new Intent(MainPreferencesActivity.this,
                    About.class);
            startActivity(aboutIntent);
        }

        if (clickedKey.equals("pref_rate_app")) {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        }

        if (clickedKey.equals("pref_new_passcode")) {

            Intent setPinIntent = new Intent(MainPreferencesActivity.this,
                    SetPinActivity.class);
            // Its own request code, so backing out of a change keeps the PIN on.
            startActivityForResult(setPinIntent, 1232);
        }
        if (clickedKey.equals("pref_color_picker")) {
            // The dialog starts from 0xFFFFFF, which has a zero alpha byte.
            colorPickerDialog = new ColorPickerDialog(this, 0xFFFFFF,
                    new ColorPickerDialog.OnColorChangedListener() {

                        @Override
                        public void onColorChanged(Integer integer) {
                            // Opaque colours have the alpha's top bit set, so as ints they are
                            // negative and are stored unchanged. Any non-negative value, for
                            // example the initial 0xFFFFFF = 16777215, is replaced by Color.WHITE
                            // (-1) before being saved as TEXT_COLOR.
                            if (integer >= 0) {
                                integer = Color.WHITE;
                            }
                            preferenceStore.putValue("TEXT_COLOR", integer);

                        }
                    });
            colorPickerDialog
                    .setTitle(getString(R.string.pick_a_color));
            colorPickerDialog.show();
        }
        if (clickedKey.equals("pref_hours_format")) {
            SharedPreferences sharedPreferences = hoursFormatPref
                    .getSharedPreferences();
            // The title follows the value read back from the preference's storage; true is only
            // the fallback when the key has never been stored.
            boolean is24 = sharedPreferences.getBoolean(clickedKey, true);
            if (is24) {
                hoursFormatPref.setTitle("24 hours time format");
            } else {
                hoursFormatPref.setTitle("12 hours time format");
            }
        }
        return true;

    }
}
