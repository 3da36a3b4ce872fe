/*
 * Downloads a JSON config listing image URLs and link values, shows the images in a pager, and
 * opens a market page for the current page's link when the button is pressed. Loading runs in
 * ImageLoadTask: the first run fetches the config and images 0 through imageCount, and each later
 * run appends the next image. Swiping onto the last loaded page starts another run. images,
 * loadedCount and the two URL arrays are shared between the background task and the UI thread, and
 * image i pairs with link i.
 */
package com.caldano.passcode.lock.screen.preferences;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.caldano.passcode.lock.screen.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class FullScreenInterstitial extends Activity {
	private ViewPager pager;
	ProgressDialog progressDialog;
	private Button selectButton;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	int imageCount = 1;
	int loadedCount = 0;
	String imagesJson = "";
	String linksJson = "";
	
	String[] imageUrls = null;
	String[] linkUrls = null;

	List images;
	ImageLoadTask loader;
	
	InterstitialPagerAdapter pagerAdapter;

	@SuppressLint("NewApi")
	private void loadConfig() {
		// Permits network access on the calling thread, which is the task's background thread.
		// Both fields are split on "::", so "a::b" gives two entries; if reading the JSON fails,
		// the strings keep their earlier values, and splitting an empty string gives a single
		// empty entry.
		try {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
			StrictMode.setThreadPolicy(policy);
			
			JSONObject obj = JsonDownloader.fetchJson(
					"http://lockers.example/selfpromo/interstitiallockers.php");
			if (obj != null) {
				try {
					imagesJson = obj.getString("img");
					linksJson = obj.getString("url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				imageUrls = imagesJson.split("::");
				linkUrls = linksJson.split("::");
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Problem with Internet connection", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@SuppressWarnings("rawtypes")
	class ImageLoadTask extends AsyncTask {
		Context context;

		public ImageLoadTask(Context context) {
			this.context = context;
		}

		@SuppressWarnings("unchecked")
		protected String loadImages(String... params) {
			// loadedCount is the index of the last loaded image, not a count. With imageCount 1
			// the loop loads indices 0 and 1 and leaves loadedCount at 1; a failed download calls
			// finish but the loop keeps going.
			if (loadedCount == 0) {
				loadConfig();
				for (int i = 0; i <= imageCount; i++) {
					try {
						InputStream is = (InputStream) new URL(imageUrls[i]).getContent();
						images.add(Drawable.createFromStream(is, null));
						is.close();
						loadedCount = i;
					} catch (Exception e) {
						finish();
					}
				}
			} else {
				// Fetches index loadedCount+1 only while it lies inside imageUrls, so once every
				// URL is loaded further runs add nothing.
				if (loadedCount+1 < imageUrls.length) {
					try {
						InputStream is = (InputStream) new URL(imageUrls[loadedCount+1]).getContent();
						images.add(Drawable.createFromStream(is, null));
						is.close();
						loadedCount++;
					} catch (Exception e) {
						finish();
					}
				}
			}

			return "0";
		}
		
		@SuppressWarnings("unchecked")
		protected void onLoaded(String result) {
			setProgressBarIndeterminateVisibility(false);
			progressDialog.dismiss();
			try {
				Log.e("Loaded", Integer.toString(loadedCount));
				if (loadedCount == imageCount) {

					pagerAdapter = new InterstitialPagerAdapter(getBaseContext(), images);
					pager.setAdapter(pagerAdapter);

				}
				pagerAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				finish();
				Toast.makeText(getApplicationContext(), "Problem with Internet connection", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			return loadImages((String[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onLoaded((String)result);
		}

	};

	@SuppressWarnings("unchecked")
	void startLoading() {
		setProgressBarIndeterminateVisibility(true);
		progressDialog = ProgressDialog.show(FullScreenInterstitial.this, "Please wait", "Loading");
		loader = new ImageLoadTask(FullScreenInterstitial.this);
		loader.execute(new String[]{""});
	}

	/**
	 * Each linkUrls entry is used as a package name and appended to the market URI.
	 */
	public void openMarket(final String packageName) {
		final String GOOGLE_PLAY_APP_URL =
				"market://details?id=";
		final Intent intent = new Intent(Intent.ACTION_VIEW, 
				Uri.parse(GOOGLE_PLAY_APP_URL + packageName));
		startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		images = new ArrayList();

		loader = new ImageLoadTask(this);
		// The task starts before the layout exists, but onLoaded runs on the UI thread after
		// onCreate returns, so pager is assigned by then. requestWindowFeature must stay before
		// setContentView.
		setProgressBarIndeterminateVisibility(true);
		progressDialog = ProgressDialog.show(
				FullScreenInterstitial.this,
				"Please wait", "Loading");
		loader.execute(new String[]{""});

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_fullscreen_interstitial);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();

		pager = (ViewPager) findViewById(R.id.dialog_android_pager);
		selectButton = (Button) findViewById(R.id.dialog_android_btn_select);

		selectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The page index reads linkUrls directly, so the config must list at least as many
				// links as images.
				openMarket(linkUrls[pager.getCurrentItem()]);
			}
		});
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// Loads the next image once the user swipes past the last loaded one
			@Override
			public void onPageScrollStateChanged(int state) {
				// When the pager settles on the page whose index equals loadedCount, that is the
				// last loaded image, so the next one is fetched.
				if (state == ViewPager.SCROLL_STATE_SETTLING) {
					if (loadedCount == pager.getCurrentItem()) {
						startLoading();
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
			
			@Override
			public void onPageSelected(int position) {
			}
		});
	}
}
