// Stand-in for the Appnext ad SDK (an ad service that can't be had here): shows no ad, only
// tracks whether the "bubble" is visible and reports when it is hidden.
package com.appnext.appnextsdk;

import android.content.Context;

/** A bubble ad that is only a visibility flag; nothing is drawn or fetched. */
public class Appnext {
	private final Context context;
	private String appId;
	private boolean bubbleVisible;
	private PopupClosedInterface popupClosedCallback;

	/** Creates the ad helper for the given context. */
	public Appnext(Context context) {
		this.context = context;
	}

	/** Stores the publisher's app id. */
	public void setAppID(String appId) {
		this.appId = appId;
	}

	/** Would pre-load an ad; there is nothing to load here. */
	public void cacheAd() {
	}

	/** Marks the bubble as visible. */
	public void showBubble() {
		bubbleVisible = true;
	}

	/** Marks the bubble as hidden, then calls the popup-closed callback if one is set. */
	public void hideBubble() {
		bubbleVisible = false;
		if (popupClosedCallback != null)
			popupClosedCallback.popupClosed();
	}

	/** Whether the bubble is currently shown. */
	public boolean isBubbleVisible() {
		return bubbleVisible;
	}

	/** Sets the callback run by {@link #hideBubble()}. */
	public void setPopupClosedCallback(PopupClosedInterface callback) {
		this.popupClosedCallback = callback;
	}
}
