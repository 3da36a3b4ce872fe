// Stand-in for Google Play services' sign-in service (a service that can't be had here): a
// client that connects at once, without any network.
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;

/** A client whose connect and disconnect take effect at once and are reported to callbacks. */
public class PlusClient {
	private final ConnectionCallbacks callbacks;
	private boolean connected;

	private PlusClient(ConnectionCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	/** Marks the client connected and calls {@code onConnected(null)}. */
	public void connect() {
		connected = true;
		// Reported at once here, while the real PlusClient connects in the background and calls
		// onConnected later.
		if (callbacks != null)
			callbacks.onConnected(null);
	}

	/** Marks the client not connected and calls {@code onDisconnected()}. */
	public void disconnect() {
		connected = false;
		if (callbacks != null)
			callbacks.onDisconnected();
	}

	/** Whether {@link #connect()} was called more recently than {@link #disconnect()}. */
	public boolean isConnected() {
		return connected;
	}

	/** Always false: the stand-in connects at once. */
	public boolean isConnecting() {
		return false;
	}

	/** Builds a {@link PlusClient}. */
	public static class Builder {
		private final ConnectionCallbacks callbacks;

		/** Starts a builder with the callbacks the client will report to; it never fails. */
		public Builder(Context context, ConnectionCallbacks callbacks,
				OnConnectionFailedListener failedListener) {
			this.callbacks = callbacks;
		}

		/** Asks for no scopes; the stand-in has none, so this only returns the builder. */
		public Builder clearScopes() {
			return this;
		}

		/** Creates the (not yet connected) client. */
		public PlusClient build() {
			return new PlusClient(callbacks);
		}
	}
}
