/*
 * Covers the settings screens: the main preference screen, PIN setup, the security and visual
 * screens, the about list and the rate dialog, each started under Robolectric with native graphics
 * so views get real sizes and bitmaps decode. Helpers click preferences, fetch the latest dialog,
 * send a back key and press keypad views, idling the main looper so posted work runs before
 * assertions. Activities launched for a result are read from the shadow and answered with
 * receiveResult, so the screens' result handling runs without the real pickers or PIN screen. A
 * small content provider answers media queries so gallery picks resolve to fixed paths.
 */
package com.caldano.passcode.lock.screen.preferences;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.preference.*;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;
import com.caldano.passcode.lock.screen.LockScreenService;
import com.caldano.passcode.lock.screen.R;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
	/**
	 * The app's package, used to build the expected store intent.
	 */
	private static final String PKG = "com.caldano.passcode.lock.screen";
	/**
	 * Prefix of a media documents URI; tests append the numeric image id.
	 */
	private static final String DOC = "content://com.android.providers.media.documents/document/image%3A";
	/**
	 * Keypad views pressed in order to enter 1234 and 5678 respectively, as the stored PINs in the
	 * PIN tests show.
	 */
	private static final int[] PIN1 = {R.id.iv_one, R.id.iv_two, R.id.iv_three, R.id.iv_four};
	private static final int[] PIN2 = {R.id.iv_five, R.id.iv_six, R.id.iv_seven, R.id.iv_eight};

	// MediaStore stand-in: row _id 42 in each table
	public static class Media extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Uses the caller's projection as the column list and fills one value per row, so callers
		 * are expected to ask for a single column.
		 */
		@Override public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(cols);
			// The path names the table queried, ext for the external images URI and int for any
			// other, so a test can see which one was used.
			String table = uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? "ext" : "int";
			// Only the exact selection _id=42 gets a row; any other selection yields an empty
			// cursor.
			if ("_id=42".equals(sel)) c.addRow(new Object[] {"/" + table + "/42.jpg"});
			return c;
		}
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * setup runs create, start and resume, so the returned activity is ready for clicks.
	 */
	private static <T extends Activity> T start(Class<T> c) { return Robolectric.buildActivity(c).setup().get(); }
	private static String text(View v) { return ((TextView) v).getText().toString(); }
	private static void assertService(Intent i) { assertEquals(LockScreenService.class.getName(), i.getComponent().getClassName()); }
	private static Application app() { return RuntimeEnvironment.getApplication(); }
	private static SharedPreferences prefs() { return PreferenceManager.getDefaultSharedPreferences(app()); }
	private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	private static void click(PreferenceActivity a, String key) {
		// Clicks the preference as its screen would, then idles so any dialog or activity it
		// starts is ready.
		a.findPreference(key).performClick(a.getPreferenceScreen());
		idle();
	}

	private static Dialog open(PreferenceActivity a, String key) {
		click(a, key);
		// Relies on the click having shown a dialog, and fails if the latest one is not showing.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	private static boolean back(Activity a) {
		// Calls onKeyDown directly and returns whether the activity handled the key, which the
		// rate test uses to tell its back presses apart.
		boolean handled = a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
		idle();
		return handled;
	}

	private static int wallpaperId(int i) {
		// Resource id of the i-th built-in wallpaper in the images_resource array, or 0 if that
		// entry holds none.
		return app().getResources().obtainTypedArray(R.array.images_resource).getResourceId(i, 0);
	}

	private static void press(Activity a, int[] ids) {
		for (int id : ids) a.findViewById(id).performClick();
	}

	@Test
	public void startShowsSettingsBubbleServiceAndDefaultWallpaper() {
		MainPreferencesActivity a = start(MainPreferencesActivity.class);
		idle();
		for (String k : new String[] {"pref_pin_enable", "pref_new_passcode", "pref_hours_format",
				"block_notification_bar", "pref_visual", "pref_rate_app", "pref_about"})
			assertNotNull(k, a.findPreference(k));
		// The list must hold exactly these seven rows and no others.
		assertEquals(7, a.getListView().getAdapter().getCount());
		assertTrue(a.appnext.isBubbleVisible());
		// A first start must start the service, store the first built-in wallpaper and set
		// first_run.
		assertService(shadowOf(app()).getNextStartedService());
		assertEquals(wallpaperId(0), prefs().getInt("wallpaper", -1));
		assertTrue(prefs().getBoolean("first_run", false));
	}

	@Test
	public void laterStartRestartsRunningServiceAndKeepsChosenWallpaper() {
		// Marks a previous run with wallpaper index 0 and a custom path, which a later start must
		// not overwrite.
		prefs().edit().putBoolean("first_run", true).putInt("wallpaper", 0).putString("wallpaper_custom", "/my.jpg").commit();
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app(), LockScreenService.class);
		// Reporting the service as running means the start must stop it and start it again rather
		// than only start it.
		shadowOf(app().getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
		start(MainPreferencesActivity.class);
		assertService(shadowOf(app()).getNextStoppedService());
		assertService(shadowOf(app()).getNextStartedService());
		assertEquals(0, prefs().getInt("wallpaper", -1));
		assertEquals("/my.jpg", prefs().getString("wallpaper_custom", null));
	}

	@Test
	public void setPinStoresPinEnteredTwice() {
		SetPinActivity a = start(SetPinActivity.class);
		press(a, PIN1);
		// After the first entry the screen asks for the same code again and stores nothing yet.
		assertEquals("enter your passcode again", text(SetPinActivity.instructionsView));
		press(a, PIN1);
		assertEquals("1234", prefs().getString("pref_pin", null));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void setPinMismatchStartsOver() {
		SetPinActivity a = start(SetPinActivity.class);
		press(a, PIN1);
		press(a, PIN2);
		// A mismatch shows this message, stores nothing and keeps the screen open.
		assertEquals("passcode didn't match \n enter your passcode", text(SetPinActivity.instructionsView));
		assertFalse(prefs().contains("pref_pin"));
		assertFalse(a.isFinishing());
		// After a mismatch the next entry counts as a first entry, so 5678 takes two more entries
		// before it is stored.
		press(a, PIN2);
		assertFalse(prefs().contains("pref_pin"));
		press(a, PIN2);
		assertEquals("5678", prefs().getString("pref_pin", null));
	}

	/**
	 * Checks that the next activity started for a result is the PIN screen under the given request
	 * code, and returns its intent for receiveResult.
	 */
	private static Intent assertPinSetup(Activity a, int request) {
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(SetPinActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(request, r.requestCode);
		return r.intent;
	}

	@Test
	public void mainPinToggleFollowsSetupResult() {
		MainPreferencesActivity a = start(MainPreferencesActivity.class);
		CheckBoxPreference pin = (CheckBoxPreference) a.findPreference("pref_pin_enable");
		Preference change = a.findPreference("pref_new_passcode");
		assertFalse(change.isEnabled());
		click(a, "pref_pin_enable");
		// Cancelling setup, request 1231, leaves the box unchecked and change-passcode disabled.
		shadowOf(a).receiveResult(assertPinSetup(a, 1231), Activity.RESULT_CANCELED, null);
		assertFalse(pin.isChecked());
		assertFalse(change.isEnabled());
		click(a, "pref_pin_enable");
		shadowOf(a).receiveResult(assertPinSetup(a, 1231), Activity.RESULT_OK, new Intent());
		assertTrue(pin.isChecked());
		assertTrue(change.isEnabled());
		click(a, "pref_new_passcode");
		// Cancelling a passcode change, request 1232, keeps the PIN on.
		shadowOf(a).receiveResult(assertPinSetup(a, 1232), Activity.RESULT_CANCELED, null);
		assertTrue(pin.isChecked());
		assertTrue(change.isEnabled());
	}

	@Test
	public void securityScreenPinToggleAndChangePasscode() {
		SecurityPreferencesActivity a = start(SecurityPreferencesActivity.class);
		CheckBoxPreference pin = (CheckBoxPreference) a.findPreference("pref_pin_enable");
		Preference change = a.findPreference("pref_new_passcode");
		assertFalse(change.isEnabled());
		// On this screen the box is checked and change enabled at the click itself, before any
		// result; a cancelled result then unchecks it.
		click(a, "pref_pin_enable");
		assertTrue(pin.isChecked());
		assertTrue(change.isEnabled());
		shadowOf(a).receiveResult(assertPinSetup(a, 13), Activity.RESULT_CANCELED, null);
		assertFalse(pin.isChecked());

		// A new activity reads the stored flag, so change-passcode starts enabled.
		prefs().edit().putBoolean("pref_pin_enable", true).commit();
		a = start(SecurityPreferencesActivity.class);
		assertTrue(a.findPreference("pref_new_passcode").isEnabled());
		click(a, "pref_new_passcode");
		shadowOf(a).receiveResult(assertPinSetup(a, 14), Activity.RESULT_CANCELED, null);
		assertTrue(((CheckBoxPreference) a.findPreference("pref_pin_enable")).isChecked());
	}

	/**
	 * Clicks the gallery preference, checks it opens a chooser wrapping an open-document request
	 * for images under request 1001, and answers with the given document URI. Each pick must set
	 * the wallpaper index to 0; the stored custom path is returned.
	 */
	private static String pickImage(VisualPreferences a, String document) {
		click(a, "pref_gallery_choser");
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1001, r.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, r.intent.getAction());
		Intent pick = r.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(document)));
		assertEquals(0, prefs().getInt("wallpaper", -1));
		return prefs().getString("wallpaper_custom", null);
	}

	@Test
	public void galleryPickStoresMediaStorePath() {
		// Registers the media provider under the authority media, so image queries reach it.
		Robolectric.buildContentProvider(Media.class).create("media");
		// Mounted storage selects the external images table, giving /ext/42.jpg for id 42.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals("/ext/42.jpg", pickImage(start(VisualPreferences.class), DOC + 42));
	}

	@Test
	public void galleryPickUsesInternalTableWhenUnmountedAndKeepsWallpaperWhenNoRow() {
		Robolectric.buildContentProvider(Media.class).create("media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		VisualPreferences a = start(VisualPreferences.class);
		assertEquals("/int/42.jpg", pickImage(a, DOC + 42));
		// Id 7 has no row, so the path stored by the previous pick stays.
		assertEquals("/int/42.jpg", pickImage(a, DOC + 7));
		// A downloads document also leaves the stored path at /int/42.jpg.
		assertEquals("/int/42.jpg", pickImage(a, "content://com.android.providers.downloads.documents/document/42"));
	}

	@Test
	public void colorPickerOkStoresWhiteForClearAlpha() {
		VisualPreferences a = start(VisualPreferences.class);
		AlertDialog d = (AlertDialog) open(a, "pref_color_picker");
		// Confirming without touching the picker must store opaque white, 0xFFFFFFFF.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0xFFFFFFFF, prefs().getInt("TEXT_COLOR", 0));
	}

	@Test
	public void colorPickerKeepsOpaqueColourChosenOnBrightnessBar() {
		VisualPreferences a = start(VisualPreferences.class);
		AlertDialog d = (AlertDialog) open(a, "pref_color_picker");
		// The view with id 2 holds the brightness bar as its first child; native graphics give it
		// a real width.
		View bar = ((ViewGroup) d.findViewById(2)).getChildAt(0);
		assertTrue(bar.getWidth() > 1);
		int x = bar.getWidth() / 2;
		long t = SystemClock.uptimeMillis();
		// Touches the middle of the bar at y=1 to pick a brightness.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The expected colour has hue 0, saturation 0 and value x divided by width: a bar 200 wide
		// gives x 100 and value 0.5, a mid grey.
		int expected = Color.HSVToColor(new float[] {0, 0, (float) x / bar.getWidth()});
		assertEquals(expected, prefs().getInt("TEXT_COLOR", 0));
		// HSVToColor returns alpha 255, so the stored colour must be opaque.
		assertEquals(0xFF, Color.alpha(expected));
	}

	@Test
	public void builtInWallpaperSelectStoresIdAndBlurredJpeg() throws Exception {
		VisualPreferences a = start(VisualPreferences.class);
		Dialog d = open(a, "pref_gallery_app");
		ViewPager pager = (ViewPager) d.findViewById(R.id.custom_dialog_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(pager.getChildCount() > 0);
		pager.setCurrentItem(2, false);
		idle();
		d.findViewById(R.id.custom_dialog_btn_select).performClick();
		idle();
		// Choosing a built-in wallpaper stores its resource id and sets the custom path to an
		// empty string.
		assertEquals(wallpaperId(2), prefs().getInt("wallpaper", -1));
		assertEquals("", prefs().getString("wallpaper_custom", null));
		// The blurred copy is written to LockScreen/blurred.jpeg under external storage and must
		// decode to a bitmap.
		File f = new File(Environment.getExternalStorageDirectory(), "LockScreen/blurred.jpeg");
		assertTrue(f.isFile());
		byte[] jpeg = Files.readAllBytes(f.toPath());
		assertTrue(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth() > 0);
		assertFalse(d.isShowing());

		// Replacing the directory with a plain file blocks writing the blurred copy.
		f.delete();
		f.getParentFile().delete();
		assertTrue(f.getParentFile().createNewFile());
		d = open(a, "pref_gallery_app");
		d.findViewById(R.id.custom_dialog_btn_select).performClick();
		idle();
		// Even with the copy blocked, the selection on page 0 is stored and the dialog closes.
		assertEquals(wallpaperId(0), prefs().getInt("wallpaper", -1));
		assertFalse(d.isShowing());
	}

	@Test
	public void keypadDialogStoresSelectedPage() {
		VisualPreferences a = start(VisualPreferences.class);
		Dialog d = open(a, "pref_keypad");
		ViewPager pager = (ViewPager) d.findViewById(R.id.custom_dialog_pager);
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1, false);
		d.findViewById(R.id.custom_dialog_btn_select).performClick();
		idle();
		// The keypad choice is stored as the selected page index.
		assertEquals(1, prefs().getInt("pref_keyboard", -1));
		assertFalse(d.isShowing());
	}

	private static String fontRow(ListView list, int i) {
		// Builds the row view for position i and returns its text.
		return text(list.getAdapter().getView(i, null, list).findViewById(R.id.list_text));
	}

	/**
	 * Expected row text: the full weekday name, slugified if asked, with only its first letter
	 * upper case, then a space, the short month and the day number in the default locale.
	 */
	private static String dayAndDate(boolean slug) {
		Calendar c = Calendar.getInstance();
		String day = new SimpleDateFormat("EEEE").format(c.getTime());
		if (slug) day = DayNameLocalizer.slugify(day);
		day = day.substring(0, 1).toUpperCase() + day.substring(1).toLowerCase();
		return day + " " + new SimpleDateFormat("MMM d").format(c.getTime());
	}

	@Test
	public void fontDialogListsFontsAndStoresClickedOne() {
		VisualPreferences a = start(VisualPreferences.class);
		Dialog d = open(a, "pref_font");
		ListView list = (ListView) d.findViewById(R.id.listView_font);
		assertEquals(TypefaceListAdapter.fontPaths.length, list.getAdapter().getCount());
		// Every row shows today's day and date, unslugified by default.
		for (int i = 0; i < TypefaceListAdapter.fontPaths.length; i++) assertEquals(dayAndDate(false), fontRow(list, i));
		// Clicking row 7 must store that entry's font path and close the dialog.
		list.performItemClick(list.getAdapter().getView(7, null, list), 7, 7);
		idle();
		assertEquals(TypefaceListAdapter.fontPaths[7], prefs().getString("FONT_KEY", null));
		assertFalse(d.isShowing());
	}

	@Test
	public void fontDialogSlugifiesDayNameWhenNotSimplified() {
		Locale old = Locale.getDefault();
		// A Vietnamese locale gives a weekday name that slugifying changes, which the first
		// assertion confirms.
		Locale.setDefault(new Locale("vi"));
		try {
			// With simplification off the row is expected to show the slugified name.
			prefs().edit().putBoolean("pref_simplifer", false).commit();
			VisualPreferences a = start(VisualPreferences.class);
			ListView list = (ListView) open(a, "pref_font").findViewById(R.id.listView_font);
			assertNotEquals(dayAndDate(false), dayAndDate(true));
			assertEquals(dayAndDate(true), fontRow(list, 0));
		} finally {
			// Restores the default locale so later tests format dates as before.
			Locale.setDefault(old);
		}
	}

	@Test
	public void slugifyRules() {
		// Accents are stripped and letters lower-cased; the comma becomes a dash while the
		// trailing ! is dropped.
		assertEquals("cafe- bar", DayNameLocalizer.slugify("Café, Bar!"));
		assertEquals("a-b", DayNameLocalizer.slugify("a--b"));
		// Ł becomes l, the opening parenthesis becomes a dash and the closing one is dropped.
		assertEquals("-lodz", DayNameLocalizer.slugify("(Łódź)"));
		// Input made only of marks comes back unchanged, and null gives null.
		assertEquals("!!!", DayNameLocalizer.slugify("!!!"));
		assertNull(DayNameLocalizer.slugify(null));
	}

	@Test
	public void aboutListsCreditsAndOpensTheirUrls() {
		About a = start(About.class);
		ListView list = (ListView) a.findViewById(R.id.about_list);
		String[] titles = a.getResources().getStringArray(R.array.title);
		String[] urls = a.getResources().getStringArray(R.array.url);
		assertEquals(titles.length, list.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], text(list.getAdapter().getView(i, null, list).findViewById(R.id.about_item_title)));
		// Clicking row 1 views the URL at index 1 of the url array, so the title and url arrays
		// must stay aligned.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(urls[1]), view.getData());
	}

	private static void assertMarket(Activity a) {
		// Expects the next started activity to view this app's store page.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(Uri.parse("market://details?id=" + PKG), i.getData());
	}

	@Test
	public void rateEntryAndBackKeyRateDialog() {
		MainPreferencesActivity a = start(MainPreferencesActivity.class);
		click(a, "pref_rate_app");
		// The rate entry opens the store page directly.
		assertMarket(a);
		// The first back is handled by hiding the bubble and shows no dialog.
		assertTrue(back(a));
		assertFalse(a.appnext.isBubbleVisible());
		assertNull(ShadowDialog.getLatestDialog());
		// The second back shows the rate dialog.
		assertTrue(back(a));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("RATE", text(d.getButton(AlertDialog.BUTTON_POSITIVE)));
		assertEquals("Exit", text(d.getButton(AlertDialog.BUTTON_NEGATIVE)));
		assertNotNull(d.findViewById(R.id.plus_one_button));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertMarket(a);
		back(a);
		// Back while the dialog is up leaves it showing.
		assertTrue(d.isShowing());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// Exit does not finish the activity; the next back does.
		assertFalse(a.isFinishing());
		back(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void plusOneResultDoesNotTouchWallpaper() {
		MainPreferencesActivity a = start(MainPreferencesActivity.class);
		back(a);
		// Two backs bring up the rate dialog with its plus-one button.
		back(a);
		ShadowDialog.getLatestDialog().findViewById(R.id.plus_one_button).performClick();
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// The plus-one button starts an activity for result under request code 0, and its result
		// must not change the stored wallpaper index.
		assertEquals(0, r.requestCode);
		int wallpaper = prefs().getInt("wallpaper", -1);
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent());
		assertEquals(wallpaper, prefs().getInt("wallpaper", -1));
	}
}
