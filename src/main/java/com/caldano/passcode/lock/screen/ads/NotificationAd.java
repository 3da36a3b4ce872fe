package com.caldano.passcode.lock.screen.ads;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.caldano.passcode.lock.screen.R;
import com.caldano.passcode.lock.screen.preferences.FullScreenInterstitial;

/**
 * Posts a notification that opens the full-screen interstitial when its alarm fires. Every
 * scheduleAlarm uses the same PendingIntent, so a later call replaces the pending alarm.
 */
public class NotificationAd extends BroadcastReceiver {

	public void scheduleAlarm(Context context, int hours) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent alarm = PendingIntent.getBroadcast(context, 0,
				new Intent(context, NotificationAd.class), 0);
		alarmManager.set(AlarmManager.RTC,
				System.currentTimeMillis() + hours * AlarmManager.INTERVAL_HOUR, alarm);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		PendingIntent open = PendingIntent.getActivity(context, 0,
				new Intent(context, FullScreenInterstitial.class), 0);
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(1, new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.notification_title))
				.setContentText(context.getString(R.string.notification_text))
				.setContentIntent(open)
				.setAutoCancel(true)
				.build());
	}
}
