package com.caldano.passcode.lock.screen.notifications;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldano.passcode.lock.screen.LockScreenActivity;
import com.caldano.passcode.lock.screen.R;
import com.caldano.passcode.lock.screen.ads.DrawableGridAdapter;
import com.caldano.passcode.lock.screen.ads.JsonFetcher;
import com.caldano.passcode.lock.screen.pin.PausablePage;
import com.caldano.passcode.lock.screen.preferences.DayNameLocalizer;
import com.caldano.passcode.lock.screen.preferences.PreferenceStore;
import com.caldano.passcode.lock.screen.preferences.TypefaceListAdapter;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The lock screen's main page: clock and date, missed calls and unread SMS, and promoted apps.
 * Tapping an entry only sets the activity's pending action; it runs on unlock.
 */
public class AdListAdapter implements PausablePage {

    private static final String PROMO_URL = "http://lockers.example/selfpromo/interstitiallockers.php";

    private Context context;
    private PreferenceStore prefs;
    private View pageView;
    private TextView timeView;
    private TextView dateView;
    private ListView notificationList;
    private GridView adsGrid;
    private TextGradientAnimator slideAnimator;
    private boolean animating = false;
    /** Each entry is {action, number, body}, in the order of the list's rows. */
    private List<String[]> notifications = new ArrayList<String[]>();
    private String[] adPackages = new String[0];

    public AdListAdapter(Context context) {
        this.context = context;
        prefs = new PreferenceStore(context);
    }

    /**
     * Inflates the page once; the promoted apps are fetched then, while "pref_dads_showads" is
     * true.
     */
    public View getPageView() {
        if (pageView != null) {
            return pageView;
        }
        pageView = LayoutInflater.from(context).inflate(R.layout.main_page, null);
        timeView = (TextView) pageView.findViewById(R.id.main_time);
        dateView = (TextView) pageView.findViewById(R.id.main_date);
        notificationList = (ListView) pageView.findViewById(R.id.main_notifications);
        adsGrid = (GridView) pageView.findViewById(R.id.main_ads);
        TextView slideView = (TextView) pageView.findViewById(R.id.main_slide);

        slideAnimator = new TextGradientAnimator.Builder(slideView, slideView.getText().toString())
                .setColors(new int[]{Color.GRAY, Color.WHITE, Color.WHITE, Color.GRAY})
                .setAlignment(TextGradientAnimator.Alignment.LEFT)
                .setRepeatCount(TextGradientAnimator.RepeatCount.INFINITE)
                .build();
        slideAnimator.initAnimation();

        notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] item = notifications.get(position);
                if ("action_message".equals(item[0])) {
                    ((LockScreenActivity) context).markSmsRead(item[1], item[2]);
                }
                ((LockScreenActivity) context).setPendingAction(item[0], item[1]);
            }
        });
        adsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < adPackages.length) {
                    ((LockScreenActivity) context).setPendingAction("action_ads", adPackages[position]);
                }
            }
        });

        if (prefs.getBoolean("pref_dads_showads", true)) {
            new AdsLoadTask().execute();
        }
        return pageView;
    }

    @Override
    public void onResume() {
        Calendar now = Calendar.getInstance();
        String timeFormat = prefs.getBoolean("pref_hours_format", true) ? "HH:mm" : "h:mm a";
        timeView.setText(new SimpleDateFormat(timeFormat, Locale.getDefault()).format(now.getTime()));

        // The date as the font dialog previews it
        String day = new SimpleDateFormat("EEEE").format(now.getTime());
        if (!prefs.getBoolean("pref_simplifer", true)) {
            day = DayNameLocalizer.slugify(day);
        }
        day = day.substring(0, 1).toUpperCase() + day.substring(1).toLowerCase();
        dateView.setText(day + " " + new SimpleDateFormat("MMM d").format(now.getTime()));

        String font = prefs.getString("FONT_KEY");
        if (font.length() == 0) {
            font = TypefaceListAdapter.fontPaths[0];
        }
        // The colour picker stores only opaque colours, so 0 means none was chosen.
        int color = prefs.getInt("TEXT_COLOR");
        if (color == 0) {
            color = Color.WHITE;
        }
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), font);
        timeView.setTypeface(typeface);
        dateView.setTypeface(typeface);
        timeView.setTextColor(color);
        dateView.setTextColor(color);

        loadNotifications();

        if (!animating) {
            slideAnimator.start();
            animating = true;
        }
    }

    @Override
    public void onPause() {
        if (animating) {
            animating = false;
            try {
                slideAnimator.endAnimation();
            } catch (Exception notRunning) {
                // It has already ended, as it does at once with the system's animations off.
            }
        }
    }

    /**
     * Missed calls still marked new and unread inbox SMS, from the phone's own providers.
     */
    private void loadNotifications() {
        notifications.clear();
        List<String> rows = new ArrayList<String>();
        ContentResolver resolver = context.getContentResolver();

        Cursor calls = resolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER},
                CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
                new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE), "1"}, null);
        if (calls != null) {
            while (calls.moveToNext()) {
                notifications.add(new String[]{"action_call", calls.getString(0), null});
                rows.add("Missed call " + calls.getString(0));
            }
            calls.close();
        }

        Cursor sms = resolver.query(Uri.parse("content://sms/inbox"), new String[]{"address", "body"},
                "read = ?", new String[]{"0"}, null);
        if (sms != null) {
            while (sms.moveToNext()) {
                notifications.add(new String[]{"action_message", sms.getString(0), sms.getString(1)});
                rows.add(sms.getString(0) + ": " + sms.getString(1));
            }
            sms.close();
        }

        notificationList.setAdapter(new ArrayAdapter<String>(context, R.layout.notification_row, rows));
    }

    /**
     * Reads the promo feed ("::"-separated image URLs in "img", package names in "url") and loads
     * up to six icons; a failed load leaves the grid empty.
     */
    private class AdsLoadTask extends AsyncTask<Void, Void, Drawable[]> {

        private String[] packages;

        @Override
        protected Drawable[] doInBackground(Void... params) {
            JSONObject json = JsonFetcher.fetchJson(PROMO_URL);
            if (json == null) {
                return null;
            }
            try {
                String[] images = json.getString("img").split("::");
                packages = json.getString("url").split("::");
                Drawable[] icons = new Drawable[6];
                for (int i = 0; i < icons.length && i < images.length; i++) {
                    icons[i] = Drawable.createFromStream((InputStream) new URL(images[i]).getContent(), null);
                }
                return icons;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Drawable[] icons) {
            if (icons != null) {
                adPackages = packages;
                adsGrid.setAdapter(new DrawableGridAdapter(context, icons, null));
            }
        }
    }
}
