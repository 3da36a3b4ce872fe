/*
 * Lists one sample line per font in TypefaceListAdapter.fontPaths, each showing today's weekday
 * and short date, and stores the tapped font's path under "FONT_KEY" before closing. The
 * "pref_simplifer" flag, default true, decides whether the weekday name is passed through
 * DayNameLocalizer.slugify first. Row position maps straight to a fontPaths index, so the list is
 * built with exactly one item per path.
 */
package com.caldano.passcode.lock.screen.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caldano.passcode.lock.screen.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CustomFonDialog extends DialogPreference
					implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {
	/** Context of application */
	private Context context;
	
	private final boolean ready = true;
	private PreferenceStore prefs;
	
	ListView listView;
	List items;
	
	boolean simplified;

	public CustomFonDialog(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setDialogLayoutResource(R.layout.font_dialog);
	}
	
	private void logDebug(String message) {
		Log.d("CUSTOM_DIALOG_TEST", message);
	}

	@Override
	protected void onBindDialogView(final View view) {
		prefs = new PreferenceStore(context);
		simplified = prefs.getBoolean("pref_simplifer", true);
		logDebug("MARKS: " + simplified);
		
		SimpleDateFormat f;
		f = new SimpleDateFormat("HH:mm", Locale.getDefault());
		f.setTimeZone(TimeZone.getDefault());
		f.format(Calendar.getInstance().getTime());
		Calendar now = Calendar.getInstance();
		// EEEE gives the full weekday name and MMM d the abbreviated month with the day number;
		// both use the default locale because no locale is passed.
		String day = new SimpleDateFormat("EEEE").format(now.getTime());
		String date = new SimpleDateFormat("MMM d").format(now.getTime());
		if (!simplified) {
			day = DayNameLocalizer.slugify(day);
		}
		// Upper-cases the first character and lower-cases the rest, so "MONDAY" and "monday" both
		// become "Monday"; an empty day string would make substring(0, 1) throw.
		day = day.substring(0, 1).toUpperCase() + day.substring(1)	.toLowerCase();
		listView = (ListView) view.findViewById(R.id.listView_font);
		
		items = new ArrayList<String>();
		
		// One sample row per available font
		for (int i = 0; i < TypefaceListAdapter.fontPaths.length; i++) {
			items.add(day + " " + date);
		}
		
		// Every item holds the same text; only its position ties it to a font path.
		final TypefaceListAdapter adapter = new TypefaceListAdapter(context, R.layout.custom_listview_item_font, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		super.onBindDialogView(view);
	}

	@Override
	protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
		builder.setTitle("Select Font");
		builder.setPositiveButton(null, null);
		builder.setNegativeButton(null, null);
		super.onPrepareDialogBuilder(builder);
	}

	@Override
	protected void onDialogClosed(final boolean positiveResult) {
		super.onDialogClosed(positiveResult);
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// The positive and negative buttons are cleared in onPrepareDialogBuilder, and the single
		// case here takes no action.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		logDebug("ON ITEM CLICK");
		// prefs is assigned in onBindDialogView, which runs before any row can be clicked.
		prefs.putValue("FONT_KEY", TypefaceListAdapter.fontPaths[position]);
		logDebug(TypefaceListAdapter.fontPaths[position]);
		getDialog().dismiss();
	}
}
