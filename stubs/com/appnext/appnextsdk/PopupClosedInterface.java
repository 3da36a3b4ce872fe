// Stand-in for the Appnext ad SDK (an ad service that can't be had here): the callback run
// when the ad popup closes.
package com.appnext.appnextsdk;

/** Called once the ad popup (bubble) has been closed. */
public interface PopupClosedInterface {
	/** The popup was closed. */
	void popupClosed();
}
