package com.caldano.passcode.lock.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.bluetooth.BluetoothAdapter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldano.passcode.lock.screen.notifications.TextGradientAnimator;
import com.caldano.passcode.lock.screen.preferences.PreferenceStore;

import example.lockers.PromoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Jobs 4 to 8, 10 and 11: the lock overlay, its unlocks, status lines and main page. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /** The phone's call log or SMS store: one SQLite table with the columns the app reads. */
    public static class TableProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY, number TEXT, type INTEGER, new INTEGER,"
                    + " is_read INTEGER, address TEXT, body TEXT, read INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("t", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("t", null, values)));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("t", values, selection, args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("t", selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private Application app;
    private PreferenceStore prefs;
    private LockScreenActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Frames follow the clock, so the main page's long text animation runs only as time passes.
        ShadowChoreographer.setPaused(true);
        prefs = new PreferenceStore(app);
        LockScreenReceiver.phoneBusy = false;
        LockScreenReceiver.lockScreenShown = false;
        prefs.putValue("pref_dads_showads", false);
        prefs.putValue("wallpaper", R.drawable.wallpaper_2);
    }

    @After
    public void tearDown() {
        LockScreenActivity.dismiss(app);
    }

    private LockScreenActivity lock() {
        activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The lock overlay in the window manager, or null while none is shown. */
    static View overlay(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view.findViewById(R.id.pager) != null) {
                return view;
            }
        }
        return null;
    }

    private View overlay() {
        return overlay(app);
    }

    private String text(int id) {
        return ((TextView) overlay().findViewById(id)).getText().toString();
    }

    private void unlockBySwipe() {
        activity.pager.setCurrentItem(0);
        idle();
    }

    @Test
    public void overlayShowsWallpaperAndBlurOnTheMainPage() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "LockScreen");
        folder.mkdirs();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, 85, new FileOutputStream(new File(folder, "blurred.jpeg")));

        lock();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay().getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, params.type);
        assertEquals(1, activity.pager.getCurrentItem());
        assertEquals(R.drawable.wallpaper_2,
                shadowOf(activity.wallpaperView.getDrawable()).getCreatedFromResId());
        assertNotNull(activity.getBlurredWallpaper());
        assertEquals(View.VISIBLE, activity.blurView.getVisibility());
    }

    @Test
    public void blockedNotificationBarUsesTheTopWindow() {
        prefs.putValue("block_notification_bar", true);
        lock();
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                ((WindowManager.LayoutParams) overlay().getLayoutParams()).type);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void customWallpaperStoresItsAverageBottomColour() throws Exception {
        Bitmap image = Bitmap.createBitmap(400, 1000, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        for (int y = 700; y < 1000; y++) {
            for (int x = 0; x < 400; x++) {
                image.setPixel(x, y, y < 850 ? Color.rgb(200, 0, 0) : Color.rgb(100, 0, 0));
            }
        }
        File file = new File(app.getCacheDir(), "custom.png");
        image.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        prefs.putValue("wallpaper_custom", file.getAbsolutePath());

        lock();
        assertEquals(Color.rgb(150, 0, 0), (int) prefs.getInt("wallpaper_bg_color"));
        assertTrue(activity.wallpaperView.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, activity.blurView.getVisibility());
    }

    @Test
    public void swipeUnlocksWithoutPin() {
        lock();
        unlockBySwipe();
        assertNull(overlay());
        assertTrue(activity.isFinishing());
        assertFalse(LockScreenReceiver.lockScreenShown);
    }

    @Test
    public void everyEighthUnlockShowsTheBubbleAndFinishesWhenItCloses() {
        prefs.putValue("pref_ads_count", 6);
        lock();
        unlockBySwipe();
        assertNull(overlay());
        assertTrue(activity.ads.isBubbleVisible());
        assertFalse(activity.isFinishing());
        assertEquals(0, (int) prefs.getInt("pref_ads_count"));

        activity.ads.hideBubble();
        assertTrue(activity.isFinishing());
    }

    private void pinLock(int keyboard) {
        prefs.putValue("pref_pin_enable", true);
        prefs.putValue("pref_pin", "1234");
        prefs.putValue("pref_keyboard", keyboard);
        lock();
    }

    private void touchKey(int id) {
        View key = overlay().findViewById(id);
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void rightPinUnlocksOnTheTouchKeypad() {
        pinLock(0);
        unlockBySwipe();
        assertNotNull("a swipe alone does not unlock", overlay());
        for (int id : new int[]{R.id.iv_one, R.id.iv_two, R.id.iv_three, R.id.iv_four, R.id.iv_five}) {
            touchKey(id);
        }
        idle();
        assertNull(overlay());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPinVibratesShakesAndClearsOnTheClickKeypad() {
        pinLock(1);
        for (int id : new int[]{R.id.iv_four, R.id.iv_three, R.id.iv_two, R.id.iv_one}) {
            overlay().findViewById(id).performClick();
        }
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        assertNotNull(overlay().findViewById(R.id.dotsLayout_prefs).getAnimation());
        assertNotNull(overlay());

        for (int id : new int[]{R.id.iv_one, R.id.iv_two, R.id.iv_three, R.id.iv_four}) {
            overlay().findViewById(id).performClick();
        }
        idle();
        assertNull(overlay());
    }

    @Test
    public void statusLinesFollowTheBroadcasts() {
        Robolectric.buildService(LockScreenService.class).create();
        lock();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 55)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("55%", text(R.id.batter_lvl));
        assertEquals("usb charging", text(R.id.batter_state));
        assertEquals("Bluetooth on", text(R.id.bluetooth_state));
        assertEquals("wifi connected", text(R.id.wifi_connected));

        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        idle();
        assertEquals("0%", text(R.id.batter_lvl));
        assertEquals("ac charging", text(R.id.batter_state));
    }

    @Test
    public void ringingCallHidesTheLockUntilTheCallEnds() {
        lock();
        unlockBySwipe();
        lock();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        idle();
        assertNull(overlay());
        assertTrue("the shown lock hid itself", activity.isFinishing());
        assertTrue(LockScreenReceiver.phoneBusy);

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        idle();
        assertNotNull(overlay());
        assertFalse(LockScreenReceiver.phoneBusy);
    }

    private Uri register(String authority) {
        Robolectric.buildContentProvider(TableProvider.class).create(authority);
        return Uri.parse("content://" + authority + "/inbox");
    }

    private ListView notificationList() {
        return (ListView) overlay().findViewById(R.id.main_notifications);
    }

    @Test
    public void mainPageShowsClockAndNotificationsAndTheirActionsRunOnUnlock() {
        register(CallLog.AUTHORITY);
        Uri sms = register("sms");
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "555");
        call.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        call.put(CallLog.Calls.NEW, 1);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        ContentValues message = new ContentValues();
        message.put("address", "777");
        message.put("body", "hello");
        message.put("read", 0);
        app.getContentResolver().insert(sms, message);
        prefs.putValue("pref_hours_format", false);
        prefs.putValue("TEXT_COLOR", Color.RED);

        lock();
        assertTrue(text(R.id.main_time).matches("\\d{1,2}:\\d\\d [AP]M"));
        assertEquals(Color.RED, ((TextView) overlay().findViewById(R.id.main_date)).getCurrentTextColor());
        ListView list = notificationList();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Missed call 555", list.getAdapter().getItem(0));
        assertEquals("777: hello", list.getAdapter().getItem(1));

        list.performItemClick(null, 0, 0);
        unlockBySwipe();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("android.intent.action.CALL", started.getAction());
        assertEquals("tel:555", started.getDataString());
        Cursor calls = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "new = 1", null, null);
        assertEquals(0, calls.getCount());

        prefs.putValue("pref_hours_format", true);
        lock();
        assertTrue(text(R.id.main_time).matches("\\d\\d:\\d\\d"));
        assertEquals(1, notificationList().getAdapter().getCount());
        notificationList().performItemClick(null, 0, 0);
        Cursor unread = app.getContentResolver().query(sms, null, "read = 0", null, null);
        assertEquals(0, unread.getCount());
        unlockBySwipe();
        assertEquals("sms:777", shadowOf(app).getNextStartedActivity().getDataString());

        TextGradientAnimator plain = new TextGradientAnimator.Builder(new TextView(app), "slide").build();
        plain.initAnimation();
        plain.start();
        idle();
    }

    @Test
    public void promotedAppOpensItsStorePageOnUnlockAndStopsTheAds() throws Exception {
        PromoServer server = new PromoServer(new File("src/test/resources/promo"), 80);
        server.start();
        try {
            prefs.putValue("pref_dads_showads", true);
            lock();
            GridView grid = (GridView) overlay().findViewById(R.id.main_ads);
            waitFor(() -> grid.getAdapter() != null);
            assertNotNull(((ImageView) grid.getAdapter().getView(2, null, grid)).getDrawable());

            grid.performItemClick(null, 1, 0);
            unlockBySwipe();
            assertEquals("market://details?id=com.example.three",
                    shadowOf(app).getNextStartedActivity().getDataString());
            assertFalse(prefs.getBoolean("pref_dads_showads", true));
        } finally {
            server.stop();
        }
    }
}
