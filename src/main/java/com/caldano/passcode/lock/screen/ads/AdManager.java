/*
 * Builds a rating dialog with a Google +1 button, a RATE button that opens the app's market page,
 * and an Exit button that shows an Appnext bubble and finishes the activity once the bubble
 * closes. init creates the dialog, the PlusClient and the +1 listener and keeps them in static
 * fields, which showRateDialog and onActivityResult then act on. The +1 listener connects the
 * client first, and only a later click, once connected, launches the +1 intent with request code
 * 0. That result comes back through onActivityResult and initializes the button again.
 */
package com.caldano.passcode.lock.screen.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.appnext.appnextsdk.Appnext;
import com.appnext.appnextsdk.PopupClosedInterface;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusOneButton;
import com.caldano.passcode.lock.screen.R;

/**
 * All state is static, so init must run before showRateDialog or onActivityResult, and a second
 * init replaces the dialog, client and listeners of the first.
 */
public class AdManager {
	private static Appnext appnext;
	private static PlusOneButton plusOneButton;
	private static PlusOneButton.OnPlusOneClickListener plusOneListener;
	private static PlusClient plusClient;
	private static int rateClicked = 0;
	private static int exitClicked = 0;
	private static AlertDialog rateDialog;
	private static String rateUrl;
	/**
	 * Set from init's context cast to Activity; onActivityResult reads its package name to build
	 * the +1 URL.
	 */
	private static Context appContext;

	/**
	 * Connecting is asynchronous, so the dialog can show before the client is connected, and a +1
	 * tap in that window only starts or waits on the connection.
	 */
	public static void showRateDialog() {

		if (!plusClient.isConnected())
			plusClient.connect();

		rateDialog.show();
	}

	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request code 0 is the one the +1 listener passes to startActivityForResult. The OK case
		// has no break and runs on into the CANCELED case, so both results end with the same URL
		// and a fresh initialize of the button.
		if (requestCode == 0) {
			switch (resultCode) {
			case android.app.Activity.RESULT_OK:
				rateUrl = "https://market.android.com/details?id="
						+ appContext.getPackageName();

			case android.app.Activity.RESULT_CANCELED:
				rateUrl = "https://market.android.com/details?id="
						+ appContext.getPackageName();
				plusOneButton.initialize(rateUrl, plusOneListener);
				break;
			}
		}
	}

	public static void init(final Context context, final Activity activity) {

		// The context must be an Activity, or this cast throws ClassCastException.
		appContext = (Activity) context;
		appnext = new Appnext(context);
		appnext.setAppID("YOUR_APPNEXT_APP_ID"); // Set
													// App ID

		GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks = new GooglePlayServicesClient.ConnectionCallbacks() {

			@Override
			public void onDisconnected() {
			}

			@Override
			public void onConnected(Bundle arg0) {
			}
		};

		GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener = new GooglePlayServicesClient.OnConnectionFailedListener() {

			@Override
			public void onConnectionFailed(ConnectionResult connectionResult) {
				Toast.makeText(context, "Connecting failed", Toast.LENGTH_SHORT)
						.show();
			}
		};

		rateDialog = new AlertDialog.Builder(context).create();
		LayoutInflater inflater = rateDialog.getLayoutInflater();
		View view = inflater.inflate(R.layout.customdialog, null);
		rateDialog.setView(view);

		PlusClient.Builder builder = new PlusClient.Builder(context, connectionCallbacks,
				connectionFailedListener).clearScopes();
		plusClient = builder.build();
		plusOneButton = (PlusOneButton) view.findViewById(R.id.plus_one_button);
		// Starts connecting now. Both connection callbacks above are empty, so a success does
		// nothing and only a failure is reported, as a toast.
		if (plusClient != null)
			plusClient.connect();

		// Exit shows the Appnext bubble and registers a close callback that finishes the given
		// activity, so the activity stays open until the bubble is closed.
		rateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Exit",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitClicked = 1;
						rateClicked = 1;
						appnext.showBubble();
						appnext.setPopupClosedCallback(new PopupClosedInterface() {
							@Override
							public void popupClosed() {
								activity.finish();
							}
						});

					}
				});

		rateDialog.setButton(DialogInterface.BUTTON_POSITIVE, "RATE",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						rateClicked = 1;
						String url = "market://details?id="
								+ context.getPackageName();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						SharedPreferences prefs = context.getSharedPreferences(
								"PREFS", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("stars", false);
						editor.commit();
						intent.setData(Uri.parse(url));
						context.startActivity(intent);
					}
				});

		// Every dismissal, by either button or by back, disconnects the plus client, which is why
		// showRateDialog reconnects.
		rateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				resetRateState(context);
				if (plusClient != null)
					plusClient.disconnect();
			}
		});

		if (plusOneButton != null) {

			String url = "https://market.android.com/details?id="
					+ context.getPackageName();

			plusOneListener = new PlusOneButton.OnPlusOneClickListener() {
				@Override
				public void onPlusOneClick(Intent intent) {
					// A click that carries an intent while the client is still connecting is
					// dropped. When the client is not connected, the click only starts a
					// connection and its intent is discarded, so the user must tap again once
					// connected to reach startActivityForResult.
					if (intent != null && plusClient.isConnecting())
						return;
					else {
						if (!plusClient.isConnected())
							plusClient.connect();
						else {
							if (intent != null)
								activity.startActivityForResult(intent, 0);
						}
					}
				}
			};
			plusOneButton.initialize(url, plusOneListener);
		}

	}

	private static void resetRateState(Context context) {
		if (rateClicked == 0) {
			rateClicked = 0;
		}
	}

	public static Appnext getAppnext() {
		return appnext;
	}

}
