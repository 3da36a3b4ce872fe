// Stand-in for Google Play services' +1 button (a sign-in service that can't be had here): a
// plain button reading "+1" that hands a view intent for its URL to the listener.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/** A "+1" button; a click passes an ACTION_VIEW intent for the stored URL to the listener. */
public class PlusOneButton extends Button {
	private String url;
	private OnPlusOneClickListener listener;

	/** Creates the button in code. */
	public PlusOneButton(Context context) {
		super(context);
		setUp();
	}

	/** Creates the button from a layout. */
	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUp();
	}

	private void setUp() {
		setText("+1");
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener a click does nothing here, while the real button starts the
				// intent itself.
				if (listener != null)
					listener.onPlusOneClick(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
	}

	/** Stores the URL to +1 and the listener told of clicks. */
	public void initialize(String url, OnPlusOneClickListener listener) {
		this.url = url;
		this.listener = listener;
	}

	/** Told when the button is clicked. */
	public interface OnPlusOneClickListener {
		/** The button was clicked; the intent views the button's URL. */
		void onPlusOneClick(Intent intent);
	}
}
