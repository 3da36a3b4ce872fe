/*
 * Checks the promotion flow: an interstitial that pages through promos fetched from a local HTTP
 * server, and a settings pause that schedules an alarm whose broadcast posts a notification
 * opening that interstitial. The open helper optionally starts the server on port 80 over a test
 * resources folder, builds the activity and waits for its loading dialog to close; the
 * after-method stops any server so the port is free again. Page loads are observed through loading
 * dialogs counted by ShadowDialog, and the select button's view intent shows which promo is on
 * screen.
 */
package com.caldano.passcode.lock.screen.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import com.caldano.passcode.lock.screen.R;
import com.caldano.passcode.lock.screen.preferences.FullScreenInterstitial;
import com.caldano.passcode.lock.screen.preferences.MainPreferencesActivity;

import example.lockers.PromoServer;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;

/** Promotion jobs: the full-screen interstitial (19) and the notification ad that opens it (20). */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set only when a test asks for the server, hence the null check on teardown.
	 */
	private PromoServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	/** Starts the interstitial, with the stand-in promo server on port 80 if asked. */
	private FullScreenInterstitial open(boolean withServer) throws Exception {
		if (withServer) {
			server = new PromoServer(new File("src/test/resources/promo"), 80);
			server.start();
		}
		FullScreenInterstitial activity = Robolectric.buildActivity(FullScreenInterstitial.class).setup().get();
		// The activity loads asynchronously, so the pager cannot be read until its loading dialog
		// closes.
		awaitLoad();
		return activity;
	}

	/** Runs the main looper until the loading dialog has closed, at most ~10 s. */
	private static void awaitLoad() throws InterruptedException {
		// The load does real network work, so the loop sleeps in real time and then idles the main
		// looper to run whatever it posted; 100 rounds of 100 ms bound the wait.
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(100);
			shadowOf(getMainLooper()).idle();
		}
		// Fails the test instead of returning quietly if the dialog is still up after the bound.
		assertFalse("still loading", ShadowDialog.getLatestDialog().isShowing());
	}

	/** Swipes the pager onto a page from its neighbour, so the pager reports SCROLL_STATE_SETTLING there. */
	private static void settleOn(ViewPager pager, int page) throws InterruptedException {
		pager.setCurrentItem(page, false); // a jump ends any earlier scroll, which left it settling
		// Jumping first to a neighbour (page 1 for page 0, otherwise page minus one) makes the
		// final smooth scroll an actual move, so the pager passes through settling on its way to
		// the target.
		pager.setCurrentItem(page == 0 ? 1 : page - 1, false);
		pager.setCurrentItem(page, true);
		shadowOf(getMainLooper()).idle();
		// If settling started a load this waits for it; otherwise the latest dialog is the old
		// closed one and the loop ends at once.
		awaitLoad();
	}

	private static String clickSelect(Activity activity) {
		activity.findViewById(R.id.dialog_android_btn_select).performClick();
		// The select button is expected to open the shown promo with an ACTION_VIEW intent whose
		// data string identifies it.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		return started.getDataString();
	}

	private static ShadowAlarmManager alarms(Context context) {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void interstitialShowsPromosLoadsOnSwipeAndOpensTheShownOne() throws Exception {
		FullScreenInterstitial activity = open(true);
		ViewPager pager = activity.findViewById(R.id.dialog_android_pager);
		// The first load yields two promos, and page 0 shows the first of them.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("market://details?id=com.example.one", clickSelect(activity));

		// Settling on page 1, the last loaded page, loads one more promo, growing the adapter from
		// 2 to 3.
		settleOn(pager, 1);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2); // the feed lists the PNGs by name: one, three, two
		assertEquals("market://details?id=com.example.two", clickSelect(activity));
	}

	@Test
	public void interstitialLoadsOnlyOnTheLastLoadedPageAndStopsAtTheFeedEnd() throws Exception {
		FullScreenInterstitial activity = open(true);
		ViewPager pager = activity.findViewById(R.id.dialog_android_pager);
		// Counts dialogs shown so far so that later loads can be measured as a difference.
		int loads = ShadowDialog.getShownDialogs().size();
		// Page 0 is not the last loaded page, so settling there must show no new loading dialog.
		settleOn(pager, 0);
		assertEquals(loads, ShadowDialog.getShownDialogs().size());
		assertEquals(2, pager.getAdapter().getCount());
		settleOn(pager, 1);
		settleOn(pager, 2); // the last page of the feed: a load runs and finds nothing more
		// Two loads: one from page 1 that added the third promo and one from page 2 that found
		// nothing, so the count stays 3 and the activity stays open.
		assertEquals(loads + 2, ShadowDialog.getShownDialogs().size());
		assertEquals(3, pager.getAdapter().getCount());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void interstitialWithoutServerToastsAndCloses() throws Exception {
		FullScreenInterstitial activity = open(false);
		// Without the server the load fails, and the test expects this toast and the activity
		// finishing.
		assertEquals("Problem with Internet connection", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pausedSettingsScheduleTheNotificationThatOpensTheInterstitial() {
		Robolectric.buildActivity(MainPreferencesActivity.class).setup().pause();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The first pause records the first-run time; a minute of tolerance absorbs the time the
		// test itself takes.
		assertEquals(System.currentTimeMillis(), prefs.getLong("first_run_time", 0), 60_000);
		assertEquals(1, alarms(app).getScheduledAlarms().size());
		ScheduledAlarm alarm = alarms(app).peekNextScheduledAlarm();
		// The alarm must be due about eight hours from now, again within a minute.
		assertEquals(8 * AlarmManager.INTERVAL_HOUR, alarm.getTriggerAtMs() - System.currentTimeMillis(), 60_000);
		ShadowPendingIntent operation = shadowOf(alarm.operation);
		assertTrue(operation.isBroadcastIntent());
		Intent fired = operation.getSavedIntent();
		assertEquals(NotificationAd.class.getName(), fired.getComponent().getClassName());

		// The receiver is called directly with the saved intent in place of the alarm firing.
		new NotificationAd().onReceive(app, fired);
		List<Notification> shown = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		Intent opened = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(FullScreenInterstitial.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void laterPausesKeepOneAlarmAndTheFirstRunTimeUnlessForced() {
		ActivityController<MainPreferencesActivity> settings =
				Robolectric.buildActivity(MainPreferencesActivity.class).setup().pause();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Overwrites the first-run time with 1 so that any later overwrite is detectable.
		prefs.edit().putLong("first_run_time", 1).commit();
		// A second pause must neither add an alarm nor reset the first-run time.
		settings.resume().pause();
		assertEquals(1, alarms(app).getScheduledAlarms().size());
		assertEquals(1, prefs.getLong("first_run_time", 0));
		// Constructing the registrar with true is expected to write a new first-run time even
		// though one is stored.
		new FirstRunRegistrar(app, true);
		assertNotEquals(1, prefs.getLong("first_run_time", 0));
	}
}
