/*
 * Runs a lock screen as a window overlay. onCreate sets up the preferences, phone listener, ad
 * object, pager adapter and custom wallpaper, then calls showLockScreen, which inflates the layout
 * and adds it through WindowManager. The static update methods are called with battery, Bluetooth
 * and Wi-Fi changes and write status text into that overlay only while the static flags show it is
 * attached and ready. Swiping to page 0 without a PIN, ringing, or dismiss calls hideLockScreen.
 * hideLockScreen removes the overlay, advances the ad counter, runs any pending call, message or
 * market action and finishes the activity.
 */
package com.caldano.passcode.lock.screen;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.CallLog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appnext.appnextsdk.Appnext;
import com.appnext.appnextsdk.PopupClosedInterface;
import com.caldano.passcode.lock.screen.notifications.AdListAdapter;
import com.caldano.passcode.lock.screen.pin.PausablePage;
import com.caldano.passcode.lock.screen.pin.PinPage;
import com.caldano.passcode.lock.screen.preferences.PreferenceStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class LockScreenActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Latest created activity, set in onCreate; the static methods and the content-resolver calls
	 * go through it.
	 */
	private static Context instance;

	/**
	 * True from the moment the overlay is added until hideLockScreen removes it; showLockScreen
	 * does nothing while it is set, so the overlay is never added twice.
	 */
	private static boolean isLocked		= false;
	/**
	 * Static so the static update methods can reach it; hideLockScreen sets it to null, which
	 * stops those updates.
	 */
	private static LinearLayout lockView;
	/**
	 * Full-screen overlay that dismisses the keyguard and shows over it; used when
	 * "block_notification_bar" is off.
	 */
	private static final LayoutParams centerParams = new LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
			LayoutParams.TYPE_SYSTEM_ALERT,
			LayoutParams.FLAG_DISMISS_KEYGUARD
					| LayoutParams.FLAG_SHOW_WHEN_LOCKED,
			PixelFormat.TRANSLUCENT);

	/**
	 * Used when "block_notification_bar" is on: a system-error window type laid out across the
	 * entire screen.
	 */
	private static final LayoutParams topParams = new LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
			LayoutParams.TYPE_SYSTEM_ERROR,
			LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
	
	
	/**
	 * Held false while a new lockView is being built and set true only after it is added, so
	 * updates arriving in between are dropped rather than written to an unattached view.
	 */
	private static boolean isReady = false;

	private PreferenceStore prefs;
	private TelephonyManager telephony;
	private LockPhoneStateListener phoneListener;
	/**
	 * Read once in onCreate, before the adapter is built; it decides the first page, whether
	 * swiping to page 0 unlocks, and whether the scroll fade runs.
	 */
	private Boolean pinEnabled;
	public ViewPager pager;
	public ScreenPagerAdapter pagerAdapter;
	/**
	 * Pending action that hideLockScreen runs after unlocking; cleared whenever page 1 is
	 * selected.
	 */
	private String actionType			= null;
	private String actionTarget			= null;
	public ImageView wallpaperView;
	public Bitmap blurredWallpaper;
	public ImageView blurView;
	/**
	 * Loaded once in onCreate; when non-null it replaces the resource wallpaper and the blur layer
	 * is hidden.
	 */
	private Bitmap customWallpaper;
	public boolean darkBackground = false;

	/**
	 * Starts at 1 to match the setCurrentItem(1) in showLockScreen.
	 */
	private int currentPage = 1;
	
	int alphaValue = 0;

	Appnext ads;
	
	/**
	 * Only status CHARGING or FULL counts as charging. USB shows "usb charging" and any other plug
	 * type shows "ac charging"; when not charging the state text is set to null and cleared.
	 * Example: level 57, status FULL, AC plugged gives "57%" and "ac charging".
	 */
	public static void updateBattery(int level, int status, int plugged) {

		boolean charging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
		String chargingState = null;

		// Events that arrive while the overlay is hidden or not yet ready are dropped, not queued.
		if (isLocked && instance != null && lockView != null && isReady) {
			if (charging) {
				chargingState = plugged == BatteryManager.BATTERY_PLUGGED_USB ? "usb charging" : "ac charging";
			}

			((TextView) lockView.findViewById(R.id.batter_lvl)).setText(String
					.valueOf(level) + "%");
			((TextView) lockView.findViewById(R.id.batter_state))
					.setText(chargingState);
		}
	}

	/**
	 * Any state other than the four handled ones, such as an error value, leaves the text
	 * unchanged.
	 */
	public static void updateBluetoothState(int state) {

		if (isLocked && instance != null && lockView != null && isReady) {
			switch (state) {
			case BluetoothAdapter.STATE_OFF:
				((TextView) lockView.findViewById(R.id.bluetooth_state))
						.setText("Bluetooth off");
				break;
			case BluetoothAdapter.STATE_TURNING_OFF:
				((TextView) lockView.findViewById(R.id.bluetooth_state))
						.setText("Turning Bluetooth off...");

				break;
			case BluetoothAdapter.STATE_ON:
				((TextView) lockView.findViewById(R.id.bluetooth_state))
						.setText("Bluetooth on");
				break;
			case BluetoothAdapter.STATE_TURNING_ON:
				((TextView) lockView.findViewById(R.id.bluetooth_state))
						.setText("Turning Bluetooth on...");
				break;
			}
		}
	}

	public static void updateWifiState(boolean connected) {

		if (isLocked && instance != null && lockView != null && isReady) {
			if (connected) {
				((TextView) lockView.findViewById(R.id.wifi_connected))
						.setText("wifi connected");
			} else {
				((TextView) lockView.findViewById(R.id.wifi_connected))
						.setText("wifi disconnected");
			}
		}
	}

	/**
	 * Ringing hides the lock and remembers to bring it back; off-hook only marks the phone busy;
	 * idle clears the busy flag and re-shows the lock only if ringing had hidden it. It also
	 * mirrors the busy state into LockScreenReceiver.phoneBusy, which stops the receiver from
	 * launching the lock during a call.
	 */
	private class LockPhoneStateListener extends PhoneStateListener {

		private Context context;
		private boolean reshowPending = false;

		public boolean inCall 		= false;

		public LockPhoneStateListener(Context context) {
			this.context = context;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				Log.i("LockScreenActivity", "idle");
				inCall = false;
				LockScreenReceiver.phoneBusy = false;
				// Only a lock hidden by ringing returns, so an idle state without an earlier ring
				// never locks the phone.
				if (reshowPending) {
					reshowPending = false;
					if (!isLocked)
						showLockScreen(context);
				}
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.i("LockScreenActivity", "offhook");
				inCall = true;
				LockScreenReceiver.phoneBusy = true;
				break;

			case TelephonyManager.CALL_STATE_RINGING:
				Log.i("LockScreenActivity", "Ringing");
				inCall = true;
				LockScreenReceiver.phoneBusy = true;
				if (isLocked) {
					hideLockScreen(context, true);
					reshowPending = true;
				}
				break;
			}
		}

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {

			// Checks only lockView and isReady, not isLocked. The text reads operator name, "
			// signal ", then the GSM strength value.
			if (lockView != null && isReady) {
				((TextView) lockView.findViewById(R.id.signal_strength))
						.setText(telephony.getNetworkOperatorName() + " signal "
								+ signalStrength.getGsmSignalStrength());
			}

			super.onSignalStrengthsChanged(signalStrength);
		}
	}

	// Average colour of the bottom 30% of the image
	private int[] averageBottomColor(Bitmap image) {

		int xPos = 0;
		int yPos = 0;

		int area;
		int pixel;

		int redTotal = 0;
		int greenTotal = 0;
		int blueTotal = 0;

		int avg[] = new int[3];
		// The scan starts at row height × 0.7, so a 300-row image averages rows 210 through 299.
		double topFilter = 0.7;

		area = 0;

		for (yPos = (int) (image.getHeight() * topFilter); yPos < image
				.getHeight(); yPos++) {
			for (xPos = 0; xPos < image.getWidth(); xPos++) {
				pixel = image.getPixel(xPos, yPos);
				redTotal = redTotal + Color.red(pixel);
				greenTotal = greenTotal + Color.green(pixel);
				blueTotal = blueTotal + Color.blue(pixel);
				area++;
			}
		}

		// Integer division truncates, so each channel stays in 0–255.
		avg[0] = redTotal / area;
		avg[1] = greenTotal / area;
		avg[2] = blueTotal / area;

		return avg;
	}

	/**
	 * Static entry point for the receiver; it does nothing unless a lock is showing. The given
	 * context is used only to reach WindowManager.
	 */
	public static void dismiss(Context context) {
		if (isLocked && instance != null) {
			((LockScreenActivity) instance).hideLockScreen(context, true);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * A null path or one shorter than 2 characters returns null without touching the file. On
	 * success, the average colour of the bottom band is stored as an opaque int under
	 * "wallpaper_bg_color".
	 */
	private Bitmap loadWallpaper(String imgPath) {

		Bitmap bitmap = null;
		Log.e("LockScreenActivity", String.valueOf(imgPath));
		
		if (imgPath != null && imgPath.length() >= 2) {
			
			bitmap = decodeSampledBitmap(imgPath);

			if (bitmap != null) {
				int avgColor[] = averageBottomColor(bitmap);
				
				int	intColor = Color.rgb(avgColor[0], avgColor[1], avgColor[2]);
				prefs.putValue("wallpaper_bg_color",
						intColor);
			}
		}
		return bitmap;
	}

	/**
	 * Reads the bounds first without allocating pixels, then decodes at a power-of-two sample
	 * size. Halving continues while both halved sides are still at least 200, e.g. 1600x1200 gives
	 * scale 4 (400x300). Returns null if the file is missing or cannot be read.
	 */
	private Bitmap decodeSampledBitmap(String imgPath) {

		try {
			File file = new File(imgPath);

			// Decode image size only
			BitmapFactory.Options options = new BitmapFactory.Options();
			// In bounds-only mode decodeStream returns no bitmap and only fills outWidth and
			// outHeight.
			options.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(file);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = 200;
			// If the bounds cannot be read, the sizes stay negative, the loop never runs and scale
			// remains 1.
			int scale = 1;
			while (options.outWidth / scale / 2 >= REQUIRED_SIZE
					&& options.outHeight / scale / 2 >= REQUIRED_SIZE)
				scale *= 2;

			// Decode with inSampleSize
			BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
			sampleOptions.inSampleSize = scale;
			in = new FileInputStream(file);
			Bitmap bitmap = BitmapFactory.decodeStream(in,
					null, sampleOptions);
			in.close();
			
	
			
			return bitmap;
			
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Clears NEW and, on API 14 and up, sets IS_READ on every new call-log row whose number
	 * matches exactly; the number is passed as a selection argument.
	 */
	@SuppressLint("InlinedApi")
	public void markCallLogRead(String number) {

		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NEW, 0);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			values.put(CallLog.Calls.IS_READ, 1);
		}

		String where = CallLog.Calls.NEW + " = 1 AND " + CallLog.Calls.NUMBER
				+ " = ?";

		instance.getContentResolver().update(CallLog.Calls.CONTENT_URI, values,
				where, new String[] { number });
	}

	/**
	 * Scans the whole inbox and marks only the first unread message whose address equals number
	 * and whose body starts with body, so a shortened preview text still matches. Any exception is
	 * logged and the method returns normally.
	 */
	public void markSmsRead(String number, String body) {

		Log.i("LockScreenActivity", "number: " + number + " body: " + body);

		Uri uri = Uri.parse("content://sms/inbox");
		Cursor cursor = instance.getContentResolver().query(uri, null, null,
				null, null);

		try {
			while (cursor.moveToNext()) {
				if ((cursor.getString(cursor.getColumnIndex("address"))
						.equals(number)) && (cursor.getInt(cursor.getColumnIndex("read")) == 0)) {
					if (cursor.getString(cursor.getColumnIndex("body")).startsWith(body)) {
						String smsMessageId = cursor.getString(cursor.getColumnIndex("_id"));
						ContentValues values = new ContentValues();
						values.put("read", true);
						int updatedRows = instance.getContentResolver().update(
								Uri.parse("content://sms/inbox"),
								values,
								"_id=" + smsMessageId, null);
						Log.i("LockScreenActivity", "update: " + updatedRows);
						break;
					}
				}
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("Mark Read", "Error in Read: " + e.toString());
		}
	}

	/**
	 * Order matters: reset readiness, listen to the phone, inflate, pick the wallpaper, attach the
	 * adapter, and add the window last. The flags are set only once the view is attached.
	 */
	public void showLockScreen(Context context) {

		if (!isLocked) {

			// isReady is reset on every show after onCreate, so the static update methods ignore
			// the new view until it is added to the window.
			if(prefs!=null){
				isReady = false;
			}
			
			// Registering here means a re-show after a call listens again; onCreate of a newer
			// activity stops this listener.
			telephony.listen(phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS |
					PhoneStateListener.LISTEN_CALL_STATE);

			lockView = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.lockscreen_layout, null);

			wallpaperView = (ImageView) lockView.findViewById(R.id.imageView1);
			blurView = (ImageView) lockView.findViewById(R.id.imageView2);
			wallpaperView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			blurView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			pager = (ViewPager) lockView.findViewById(R.id.pager);

			// With a custom image the blur layer is GONE, so the scroll fade has nothing visible
			// to change.
			if (customWallpaper != null) {
				Log.e("LockScreenActivity", "CUSTOM ! NULL");
				BitmapDrawable customBgDrawable = new BitmapDrawable(
						getResources(), customWallpaper);
				wallpaperView.setImageDrawable(customBgDrawable);
				blurView.setVisibility(View.GONE);
			} else {
				int wallpaperId = prefs.getInt("wallpaper");

				if (wallpaperId > 0)
					Log.e("BACK", "BACKGROUDN: " + wallpaperView);

				try {

					// The blurred image is read from LockScreen/blurred.jpeg on external storage
					// only while the field is null, so later shows reuse it. A missing file leaves
					// it null.
					if (blurredWallpaper == null) {

						String root = Environment.getExternalStorageDirectory()
								.toString();
						File imagesFolder = new File(root + "/LockScreen/");

						File image = new File(imagesFolder, "blurred"
								+ ".jpeg");

						Log.e("LockScreenActivity", "FILE EXIST: "+image.exists());
						
						if (image.exists()) {
							
							blurredWallpaper = BitmapFactory.decodeFile(image.getAbsolutePath());
						}

						// The blur layer starts fully transparent and appears only as the user
						// drags toward page 0.
						setViewAlpha(blurView, 0.0f);
						blurView.setImageBitmap(blurredWallpaper);
					}
				} catch (OutOfMemoryError ome) {
				}

				wallpaperView.setImageResource(wallpaperId);
			}

			pager.setAdapter(pagerAdapter);
			// Opening on item 1 puts the main page in front with page 0 to its left.
			pager.setCurrentItem(1);
			pager.setOnPageChangeListener(this);

			// Gravity is written into the shared static params on every show.
			topParams.gravity = Gravity.TOP;
			centerParams.gravity = Gravity.CENTER;

			WindowManager windowManager = (WindowManager) context
					.getApplicationContext().getSystemService(
							Context.WINDOW_SERVICE);

			// A freshly inflated view is not attached, so isShown is false and it is added.
			if (lockView != null && !lockView.isShown()) {

				if (prefs.getBoolean(
						"block_notification_bar",
						false)) {
					Log.e("ADD VIEW", "ADD VIEW");
					windowManager.addView(lockView, topParams);
				} else {
					Log.e("ADD VIEW", "ADD VIEW");
					windowManager.addView(lockView, centerParams);
				}
				isLocked = true;
				isReady = true;
			}

		}
	}

	public void hideLockScreen(Context context, boolean unlock) {

		WindowManager windowManager;
		boolean finish = true;
		// Worked cycle: onCreate adds 1 through countAdView and a shown unlock adds 1 here, so the
		// stored count goes 1→2, 3→4, 5→6, 7→8. At 8 the bubble shows and the count resets, giving
		// the bubble about every fourth lock.
		int adsCount = prefs.getInt("pref_ads_count");
		
		if (lockView != null && lockView.isShown()) {

			adsCount++;

			if (adsCount > 7) {

				// When the bubble shows, finishing is deferred to the popup-closed callback
				// instead of happening below.
				ads.showBubble();
				
				ads.setPopupClosedCallback(new PopupClosedInterface() {

					@Override
					public void popupClosed() {
						finish();						
					}
				});

				finish = false;
				adsCount = 0;
			}

			Log.e("REMOVE", "REMOVE L");
			windowManager = (WindowManager) context.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			// Removed synchronously. Clearing lockView, isLocked and
			// LockScreenReceiver.lockScreenShown lets the receiver launch a fresh lock on the next
			// screen event.
			windowManager.removeViewImmediate(lockView);
			lockView = null;
			isLocked = false;
			LockScreenReceiver.lockScreenShown = false;
		}
		
		// Saved even when no view was shown, in which case the value read is written back
		// unchanged.
		prefs.putValue(
				"pref_ads_count",
				adsCount);

		// The pending action runs even if the overlay was already gone. A call first marks that
		// number's missed calls read, then dials directly.
		if ("action_call".equals(actionType) && actionTarget != null) {

			markCallLogRead(actionTarget);

			startActivity(new Intent("android.intent.action.CALL", Uri
					.parse("tel:" + actionTarget)));

		} else if ("action_message".equals(actionType)
				&& actionTarget != null) {

			startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms",
					actionTarget, null)));

		} else if ("action_ads".equals(actionType)) {

			Log.e("LockScreenActivity", "ADS");
			
			// actionTarget is used as the package id on the market details page, and
			// "pref_dads_showads" is turned off.
			final String marketUrl = "market://details?id=" + actionTarget;

			Log.e("URL2", "URL2: "+marketUrl);
			
			Intent viewIntent = new Intent("android.intent.action.VIEW");
			viewIntent.setData(Uri.parse(marketUrl));
			prefs.putValue(
					"pref_dads_showads",
					false);

			instance.startActivity(viewIntent);
		}

		if(finish)
			finish();
		
		Log.i("LockScreenActivity", "lockScreen removed");
	}

	/**
	 * Before Honeycomb, alpha is imitated with a 100 ms constant AlphaAnimation held by fillAfter;
	 * later versions set View alpha directly.
	 */
	@SuppressLint("NewApi")
	public void setViewAlpha(View v, float alpha) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
			animation.setDuration(100);
			animation.setFillAfter(true);

			v.startAnimation(animation);
		} else {
			v.setAlpha(alpha);
		}
	}

	@Override
	public void onPageSelected(int position) {

		// getPage gives controllers rather than views: the PIN page for 0, which is null without a
		// PIN, the list controller for 1, and null otherwise. The cast requires each returned
		// object to be a PausablePage.
		PausablePage oldPage = (PausablePage) pagerAdapter.getPage(currentPage);
		PausablePage newPage = (PausablePage) pagerAdapter.getPage(position);

		if (oldPage != null) {
			oldPage.onPause();
		}

		if (newPage != null) {
			newPage.onResume();
		}

		this.currentPage = position;

		if (position == 2) {
			pager.setCurrentItem(1);
		}
		// Without a PIN, reaching page 0 unlocks. With a PIN, page 0 is the PIN page and unlocking
		// is left to it.
		if (position == 0 && !pinEnabled) {
			Handler handler = new Handler();
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					
				}
			});
			
			hideLockScreen(instance, true);
			
			
		}

		// Returning to the main page drops any action picked earlier, so a later unlock will not
		// run it.
		if (position == 1) {
			actionType = null;
			actionTarget = null;
		}
	}

	/**
	 * Runs only with a PIN and no dark background. At position 0 with fraction p, the black
	 * backdrop alpha is 255 − max(100, p×255), and the blur alpha is 3 − 3p capped at 1. Example:
	 * p=0.5 gives a backdrop of 128 and blur 1; p=0.8 gives 51 and 0.6. The blur is opaque up to
	 * p=2/3 and then fades to 0.
	 */
	@Override
	public void onPageScrolled(int position, float percent, int offsetPixels) {
		
		if(pinEnabled && !darkBackground){
			
			alphaValue = (int) ((percent) * 255);
	
			if (alphaValue < 100)
				alphaValue = 100;
			
			// p=0 means resting fully on page 0, and then nothing changes.
			if (percent != 0.0f && position == 0) {
				pager.setBackgroundColor(Color.argb(255 - alphaValue, 0, 0, 0));
				blurView.setImageBitmap(blurredWallpaper);
	
				float remaining = 1 - percent;
				float blurAlpha = remaining * 2 + 1 - percent;
	
				Log.e("OF", "OF: " + blurAlpha);
	
				if (blurAlpha > 1)
					blurAlpha = 1;
				setViewAlpha(blurView, blurAlpha);
	
			} else if (position == 1) {
				pager.setBackgroundColor(Color.argb(0, 0, 0, 0));
				blurView.setImageBitmap(null);
			}
		}
	}

	/**
	 * Stores the action hideLockScreen performs. It is kept until page 1 is selected or this
	 * method is called again.
	 */
	public void setPendingAction(String actionType, String actionTarget) {

		this.actionTarget 	= actionTarget;
		this.actionType		= actionType;
	}

	/**
	 * Views are built once and reused: page 0 is the PIN view or a blank view, page 1 is the list
	 * controller's view. getCount is 2, so only positions 0 and 1 are instantiated. destroyItem
	 * detaches the view so it can be added again later.
	 */
	public class ScreenPagerAdapter extends PagerAdapter {

		private View firstPage;
		private View lastPage;
		private View mainPage;
		private PinPage pinPage;
		private AdListAdapter pageController;
		

		public ScreenPagerAdapter(Context context) {

			// Reads pinEnabled, so onCreate must set it before constructing the adapter.
			if (!pinEnabled) {
				firstPage = new View(context);
			} else {
				pinPage = new PinPage(context);
				firstPage = pinPage.getView();
			}

			pageController = new AdListAdapter(context);

			mainPage = pageController.getPageView();
			lastPage = new View(context);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {

			// Known views map to fixed positions, and POSITION_NONE is never returned, so a
			// data-set change keeps the existing pages.
			return object == firstPage ? 0 : object == lastPage ? 2 : 1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View view = null;
			if (position == 0) {
				container.addView(firstPage, 0);
				view = firstPage;
			} else if (position == 2) {
				container.addView(lastPage, 0);
				view = lastPage;
			} else {
				container.addView(mainPage, 0);
				// The list controller is resumed each time its page is attached.
				pageController.onResume();
				view = mainPage;
			}

			return view;
		}

		public Object getPage(int page) {

			if (page == 0) {

				return pinPage;
			} else if (page == 1) {

				return pageController;
			}

			return null;
		}
	}

	/**
	 * Adds one to the stored ad counter that hideLockScreen later compares with 7.
	 */
	public void countAdView() {
		Log.e("LockScreenActivity", "COUNT ADS");
			int adsCount = prefs.getInt("pref_ads_count")+1;
			prefs.putValue(
					"pref_ads_count",
					adsCount);
	}
	
	/**
	 * True stops onPageScrolled from fading the backdrop and blur.
	 */
	public void setDarkBackground(boolean dark){
		
		
		if (dark) {
			darkBackground = true;
		}
		
		if (!dark) {
			darkBackground = false;
		}
		
		Log.e("LockScreenActivity", "DARKER BACKGROUND = " +darkBackground);
		
	}
	
	public Bitmap getBlurredWallpaper(){
		return blurredWallpaper;
	}

	/**
	 * Order matters: the old listener is stopped first, prefs is needed to read pinEnabled,
	 * pinEnabled must be known before the adapter is built, and the adapter and wallpaper must
	 * exist before showLockScreen uses them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Log.e("LockScreenActivity", "LOCK SCREEN ACTIVITY ON CREATE");
		// The previous lock's listener stops here, so only the newest lock follows the calls.
		if (instance != null)
			((LockScreenActivity) instance).telephony.listen(((LockScreenActivity) instance).phoneListener,
					PhoneStateListener.LISTEN_NONE);
		instance = this;

		prefs 			= new PreferenceStore(this);
		telephony 		= (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		phoneListener 	= new LockPhoneStateListener(this);
		ads				= new Appnext(this);
		
		ads.setAppID("YOUR_APPNEXT_APP_ID");
		ads.cacheAd();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		pinEnabled = prefs.getBoolean("pref_pin_enable", false);
		pagerAdapter = new ScreenPagerAdapter(this);
		customWallpaper = loadWallpaper(prefs.getString("wallpaper_custom"));
		
		countAdView();
		showLockScreen(this);
		
		prefs.putValue("ads_activity_show", false);
	}
	/**
	 * pager is null until the first show, so the null checks skip forwarding before then. Only the
	 * page object at the current item is paused.
	 */
	@Override
	protected void onPause() {

		if (pager != null && pagerAdapter != null) {
			PausablePage currentPage = (PausablePage) pagerAdapter
					.getPage(pager.getCurrentItem());
			if (currentPage != null) {
				currentPage.onPause();
			}
		}
		super.onPause();
	}

	@Override
	protected void onResume() {

		// Mirrors onPause, resuming the page object at the pager's current item.
		if (pager != null && pagerAdapter != null) {
			PausablePage currentPage = (PausablePage) pagerAdapter
					.getPage(pager.getCurrentItem());
			if (currentPage != null) {
				currentPage.onResume();
			}
		}
		super.onResume();
	}
}
