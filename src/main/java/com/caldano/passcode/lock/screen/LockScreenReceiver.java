package com.caldano.passcode.lock.screen;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.util.Log;

import com.caldano.passcode.lock.screen.preferences.PreferenceStore;

import java.util.List;

/**
 * Launches the lock activity on screen off and screen on unless a call is active or it is already
 * shown, and forwards battery, Bluetooth and connectivity events to the activity's static
 * updaters.
 */
public class LockScreenReceiver extends BroadcastReceiver {

	public static boolean phoneBusy 			= false;
	public static boolean lockScreenShown 	= false;
	public boolean screenOn;
	private Intent launchIntent;
	private PreferenceStore prefs;
	

	@Override
	public void onReceive(final Context context, Intent intent) {

		// A receiver instance may be new per broadcast, so screenOn is reliable only within one
		// onReceive call.
		prefs = new PreferenceStore(context);
		
		Log.i("LockScreenReceiver", "OnReceive");
		launchIntent = new Intent(context,
				LockScreenActivity.class);

		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			Log.i("LockScreenReceiver", "onRecive BOOT");
			launchIntent = new Intent(
					"com.caldano.pattern.lockscreen.LockScreenService").setPackage(context.getPackageName());
			context.startService(launchIntent);
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			Log.i("LockScreenReceiver", "onRecive SCREEN_ON");
			screenOn = true;
			if (!lockScreenShown && !phoneBusy) {
				context.startActivity(launchIntent
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				lockScreenShown = true;
			} else {
				// check if the lock screen app is in the foreground
				ActivityManager am = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				// The first in the list of RunningTasks is always the foreground
				// task.
				// An empty task list leaves no package in front, so the lock is relaunched.
				List<RunningTaskInfo> tasks = am.getRunningTasks(1);
				String foregroundTaskPackageName = tasks.isEmpty() ? null : tasks.get(0).topActivity
						.getPackageName();
				// The lock is relaunched if another app is on top even though lockScreenShown is
				// set, so leaving the lock by switching tasks does not bypass it; never during a call.
				if (!phoneBusy && !context.getPackageName().equals(foregroundTaskPackageName)) {
					context.startActivity(launchIntent
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					lockScreenShown = true;
				}
				Log.i("LockScreenReceiver", "nothing"
						+ foregroundTaskPackageName);
			}
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			Log.i("LockScreenReceiver", "onRecive SCREEN_OFF");

			if (!phoneBusy && !lockScreenShown) {
				launchIntent = new Intent(context,
						LockScreenActivity.class);
				context.startActivity(launchIntent
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				lockScreenShown = true;
			}
			screenOn = false;
		} else if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
			Log.i("LockScreenReceiver", "action configuration changed");

			// Dismissing on landscape only while the screen is on and no PIN is set, so rotating
			// the device removes a swipe lock but never a PIN lock.
			if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				Log.i("LockScreenReceiver", "orientation_landscape " + lockScreenShown);
				
				if (lockScreenShown && screenOn && !prefs.getBoolean("pref_pin_enable", false)) {
					
					Log.i("LockScreenReceiver", "removeLockScreenOrientation");
					LockScreenActivity.dismiss(context);
				}
			}
		} else if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)){
						
			// Missing extras give level 0 and status and plug -1, which show as 0% and not
			// charging.
			LockScreenActivity.updateBattery(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0), 
						   intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1), 
						   intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1));
			
		} else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			LockScreenActivity.updateBluetoothState(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
					BluetoothAdapter.ERROR));
		} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			
		    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
		    
		    if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI){
		    	LockScreenActivity.updateWifiState(true);
		    } else {
		    	LockScreenActivity.updateWifiState(false);
		    }
		}
	}
}
