/*
 * Shows a four-digit PIN pad and unlocks the LockScreenActivity it was built with when the entered
 * digits equal the PIN saved in preferences. Each key press reaches addDigit through onClick or
 * onTouch, depending on the keyboard type; addDigit fills one dot per digit and calls checkPin at
 * four digits. A match clears the entry and, after 200 ms, hides the lock screen and finishes the
 * activity. A mismatch vibrates, clears the entry and shakes the dots, emptying them when the
 * shake ends. The host takes the view from getView.
 */
package com.caldano.passcode.lock.screen.pin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldano.passcode.lock.screen.LockScreenActivity;
import com.caldano.passcode.lock.screen.R;
import com.caldano.passcode.lock.screen.preferences.PreferenceStore;

public class PinPage implements View.OnClickListener, View.OnTouchListener, PausablePage {

    public static boolean pinEntryEnabled = false;
    /**
     * Read once in the constructor, so a PIN changed later is only seen by a new PinPage.
     */
    private String storedPin = "";
    public String enteredPin = "";
    public TextView titleView;
    /**
     * Indexed by digit value: bindViews stores iv_zero at 0 through iv_nine at 9.
     */
    public ImageView[] digitViews = new ImageView[10];
    /**
     * Filled left to right, dotViews[n-1] for the n-th digit.
     */
    public ImageView[] dotViews = new ImageView[4];
    /**
     * 0 picks the touch layout, where keys stay invisible until pressed; any other value picks the
     * click layout.
     */
    int keyboardType = 0;
    private RelativeLayout layout;
    private PreferenceStore prefs;
    private Context context;

    public PinPage(Context context) {
        this.context = context;
        prefs = new PreferenceStore(context);
        storedPin = prefs.getString("pref_pin");
        keyboardType = prefs.getInt("pref_keyboard");
        if (keyboardType == 0) {
            layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.left_view_layout, null);
        } else {
            layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.left_screen_layout, null);
        }

        // Must follow the inflate above, because every lookup in bindViews searches this layout.
        bindViews();

        onResume();
    }

    private void checkPin() {
        // Only reached at exactly four digits, so a stored PIN of any other length never matches.
        if (enteredPin.equals(storedPin)) {
            // Cleared at once, so a digit tapped during the delay starts a new entry.
            enteredPin = "";
            // The context must be a LockScreenActivity, or the casts in the delayed task throw.
            // Because of the delay, the fourth filled dot stays visible for 200 ms before the
            // screen closes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((LockScreenActivity) context)
                    .hideLockScreen(context, true);
                    ((LockScreenActivity) context).finish();
                }
            }, 200);
        } else {
            showWrongPin();
        }
    }



    private void showWrongPin() {
        Vibrator vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);
        // Cleared at once so the next digit starts a fresh entry, while the dots stay filled until
        // the shake ends.
        enteredPin = "";

        Animation shakeAnimation = AnimationUtils.loadAnimation(
                context, R.anim.anim_1);
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                for (int i = 0; i < 4; i++)
                    dotViews[i].setImageResource(R.drawable.empty);
            }

            @Override
            public void onAnimationStart(Animation arg0) {

            }
        });

        // The shake runs on the whole dots container, so all four dots move together.
        layout.findViewById(R.id.dotsLayout_prefs).startAnimation(shakeAnimation);
    }

    @SuppressLint("NewApi")
    public void bindViews() {

        digitViews[0] = (ImageView) layout.findViewById(R.id.iv_zero);
        digitViews[1] = (ImageView) layout.findViewById(R.id.iv_one);
        digitViews[2] = (ImageView) layout.findViewById(R.id.iv_two);
        digitViews[3] = (ImageView) layout.findViewById(R.id.iv_three);
        digitViews[4] = (ImageView) layout.findViewById(R.id.iv_four);
        digitViews[5] = (ImageView) layout.findViewById(R.id.iv_five);
        digitViews[6] = (ImageView) layout.findViewById(R.id.iv_six);
        digitViews[7] = (ImageView) layout.findViewById(R.id.iv_seven);
        digitViews[8] = (ImageView) layout.findViewById(R.id.iv_eight);
        digitViews[9] = (ImageView) layout.findViewById(R.id.iv_nine);

        dotViews[0] = (ImageView) layout.findViewById(R.id.iv_dot1);
        dotViews[1] = (ImageView) layout.findViewById(R.id.iv_dot2);
        dotViews[2] = (ImageView) layout.findViewById(R.id.iv_dot3);
        dotViews[3] = (ImageView) layout.findViewById(R.id.iv_dot4);

        Typeface titleTypeface = Typeface.createFromAsset(context.getAssets(),
                "font/Roboto-Thin.ttf");
        titleView = (TextView) layout.findViewById(R.id.textView1_prefs);
        titleView.setTypeface(titleTypeface);

        // In touch mode each key is faded to zero alpha instantly and held there by fillAfter, so
        // it stays invisible until a press fades it in.
        for (int i = 0; i < digitViews.length; i++) {
            if (keyboardType == 0) {
                fadeOut(digitViews[i], true);
                digitViews[i].setOnTouchListener(this);
            } else
                digitViews[i].setOnClickListener(this);
        }
    }

    /**
     * number is the 1-based count of digits entered, so the second digit fills dotViews[1]; 0 or
     * any value above 4 throws ArrayIndexOutOfBoundsException.
     */
    public void showDot(int number) {
        dotViews[number - 1].setImageResource(R.drawable.dot);
    }

    public void fadeIn(View view) {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(400);
        view.startAnimation(animation);
    }

    public void fadeOut(View view, boolean instant) {
        Animation animation = new AlphaAnimation(1f, 0f);
        if (instant)
            animation.setDuration(0);
        else
            animation.setDuration(400);
        // fillAfter keeps the view at zero alpha after the animation ends; without it the view
        // would snap back to fully visible.
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Example: digits 7, 3, 0, 1 fill dots 1 to 4, and the fourth call runs checkPin, which
     * empties enteredPin so the count restarts at zero.
     */
    public void addDigit(String digit) {
        enteredPin += digit;
        // Logs only the count of digits, not the digits themselves.
        Log.e("LeftView", "PIN digits: " + enteredPin.length());
        showDot(enteredPin.length());
        if (enteredPin.length() == 4)
            checkPin();
    }

    public View getView() {
        return layout;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        // Ids outside the ten keys are ignored; this path is used only when keyboardType is not 0.
        switch (v.getId()) {
            case R.id.iv_one:
                addDigit("1");
                break;
            case R.id.iv_two:
                addDigit("2");
                break;
            case R.id.iv_three:
                addDigit("3");
                break;
            case R.id.iv_four:
                addDigit("4");
                break;
            case R.id.iv_five:
                addDigit("5");
                break;
            case R.id.iv_six:
                addDigit("6");
                break;
            case R.id.iv_seven:
                addDigit("7");
                break;
            case R.id.iv_eight:
                addDigit("8");
                break;
            case R.id.iv_nine:
                addDigit("9");
                break;
            case R.id.iv_zero:
                addDigit("0");
                break;
        }
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true below claims the gesture from ACTION_DOWN, which is what lets the later
        // ACTION_UP reach this listener. The key fades in on down, and the digit is recorded on up
        // as the key fades out over 400 ms.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                fadeIn(v);
                Log.e("LeftView", "ACTION DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                fadeOut(v, false);
                switch (v.getId()) {
                    case R.id.iv_one:
                        addDigit("1");
                        break;
                    case R.id.iv_two:
                        addDigit("2");
                        break;
                    case R.id.iv_three:
                        addDigit("3");
                        break;
                    case R.id.iv_four:
                        addDigit("4");
                        break;
                    case R.id.iv_five:
                        addDigit("5");
                        break;
                    case R.id.iv_six:
                        addDigit("6");
                        break;
                    case R.id.iv_seven:
                        addDigit("7");
                        break;
                    case R.id.iv_eight:
                        addDigit("8");
                        break;
                    case R.id.iv_nine:
                        addDigit("9");
                        break;
                    case R.id.iv_zero:
                        addDigit("0");
                        break;
                }
                break;
        }
        return true;
    }
}
