/*
 * Adapts a list of labels so each row shows its label in black at 35sp, drawn in the font listed
 * at the same index of fontPaths. getView reuses a recycled row if it is given one, otherwise it
 * inflates the row layout, and it loads the font through getTypeface.
 */
package com.caldano.passcode.lock.screen.preferences;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caldano.passcode.lock.screen.R;

import java.util.List;

/**
 * List adapter that shows each entry in the font at the same position
 */
public class TypefaceListAdapter extends ArrayAdapter {

	/**
	 * Eleven paths, so positions 0 to 10; the list passed in must not have more entries than this.
	 */
	public static String fontPaths[] = {

            "font/din.ttf",

			"font/Aileron-Thin.otf",

			"font/CODE Light.otf",

			"font/SIMPLIFICA.ttf",
            
			"font/Roboto-Regular.ttf",

			"font/Roboto-Thin.ttf",

			"font/Roboto-Bold.ttf",

			"font/Lobster.otf",

			"font/helsinki.ttf",

			"font/SEASRN.ttf",

			"font/Moonshiner-Sharp.otf" };

	public Typeface getTypeface(int i) {

		Log.v("TYPEFACE", ""+fontPaths[i]);
		Log.i(null, fontPaths[i]);
		// A new Typeface is created from assets on each call, including every time a row is bound
		// again.
		return Typeface.createFromAsset(context.getAssets(), fontPaths[i]);
	}

	private Context context;
	private int layoutResId;
	private List items;

	public TypefaceListAdapter(Context context, int layoutResourceId,
			List items) {

		super(context, layoutResourceId, items);
		this.context = context;
		this.layoutResId = layoutResourceId;
		this.items = items;

	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		if(view == null){
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(layoutResId, null);
		}

		TextView textView = (TextView) view.findViewById(R.id.list_text);

		// A null item leaves the row as inflated, or as last bound when the row is recycled.
		if (items.get(position) != null) {
			textView.setTextColor(Color.BLACK);
			textView.setText((CharSequence) items.get(position));

			textView.setTypeface(getTypeface(position));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);

		}
		return view;
	}

}
