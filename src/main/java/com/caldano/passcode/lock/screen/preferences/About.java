/*
 * Shows a list of credited items, each row with an image, title, author and license, and opens a
 * row's URL in a viewing app when the row is tapped. onCreate reads five parallel resource arrays
 * and hands them to the inner adapter. The adapter and the click listener both index these arrays
 * by row position, so entry i of every array must describe the same item.
 */
package com.caldano.passcode.lock.screen.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldano.passcode.lock.screen.R;

public class About extends Activity {
	String[] authors;
	String[] titles;
	String[] urls;
	String[] licenses;
	
	int[] imageIds;
	
	AboutAdapter adapter;
	
	/**
	 * Parses the string as given and sends it as an ACTION_VIEW intent, so whichever app handles
	 * that URI shows it.
	 */
	public void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_main);
		
		final ListView listView = (ListView) findViewById(R.id.about_list);
		// Drawable references are read through a TypedArray because getStringArray cannot return
		// resource ids; the ids are copied out before recycle() releases the array.
		TypedArray typedArray = getResources().obtainTypedArray(R.array.cc_image);
		imageIds = new int[typedArray.length()];
		for (int i = 0; i < imageIds.length; i++) imageIds[i] = typedArray.getResourceId(i, 0);
		typedArray.recycle();
		
		Log.e("TAGaaa", "" + imageIds.length);
		// Index 0 is read without a check, so the cc_image array must hold at least one entry or
		// onCreate throws.
		Log.e("TAGeee", "" + imageIds[0]);
		authors = getResources().getStringArray(R.array.author);
		titles = getResources().getStringArray(R.array.title);
		urls = getResources().getStringArray(R.array.url);
		licenses = getResources().getStringArray(R.array.license);
		
		adapter = new AboutAdapter(imageIds, titles, authors, urls, licenses, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position indexes urls directly, matching the order in which the
				// adapter builds rows.
				openUrl(urls[position]);
			}

		});
		adapter.notifyDataSetChanged();
		
	}
	/**
	 * Row count comes from urls alone, while getView indexes the other four arrays at the same
	 * position, so each must be at least as long as urls; with three URLs and two titles, the
	 * third row throws.
	 */
	private class AboutAdapter extends BaseAdapter {

		Context context;

		int[] imageIds;
		String[] titles;
		String[] authors;
		String[] urls;
		String[] licenses;
		
		public AboutAdapter(final int[] imageIds, final String[] titles, final String[] authors, final String[] urls, final String[] licenses, Context context) {
			this.authors = authors;
			this.titles = titles;
			this.imageIds = imageIds;
			this.context = context;
			this.urls = urls;
			this.licenses = licenses;
		}
		
		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns no item object; rows are identified only by position, which getItemId also
			// returns.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not used.
			View row = getLayoutInflater().inflate(R.layout.about_listview_row, parent, false);
			TextView title = (TextView) row.findViewById(R.id.about_item_title);
			TextView author = (TextView) row.findViewById(R.id.about_item_author);
			TextView license = (TextView) row.findViewById(R.id.about_item_license);
			ImageView icon = (ImageView) row.findViewById(R.id.about_item_image);
			Log.e("TAG", "" + imageIds[position]);
			icon.setImageResource(imageIds[position]);
			
			title.setText(titles[position]);
			author.setText(authors[position]);
			license.setText(licenses[position]);
			return row;
		}
		
	}
}
