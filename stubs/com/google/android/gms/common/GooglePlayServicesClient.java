// Stand-in for Google Play services' sign-in service (a service that can't be had here): the
// client callback interfaces.
package com.google.android.gms.common;

import android.os.Bundle;

/** Holds the callbacks a client reports its connection state to. */
public interface GooglePlayServicesClient {

	/** Told when the client connects or disconnects. */
	interface ConnectionCallbacks {
		/** The client is connected; the hint bundle may be null. */
		void onConnected(Bundle connectionHint);

		/** The client has disconnected. */
		void onDisconnected();
	}

	/** Told when a connection attempt fails. */
	interface OnConnectionFailedListener {
		/** The connection failed with the given result. */
		void onConnectionFailed(ConnectionResult result);
	}
}
