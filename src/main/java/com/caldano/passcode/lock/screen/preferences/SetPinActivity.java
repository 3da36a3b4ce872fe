/*
 * Collects a four-digit passcode twice through ten tappable digit images and four progress dots.
 * Each tap appends a digit and fills the next dot. At four digits, checkPin either remembers the
 * first entry and asks again, or compares the second entry with it. A match stores the passcode as
 * pref_pin and finishes with RESULT_OK, while a mismatch starts over from the first entry. Leaving
 * without a match returns the activity's default result, RESULT_CANCELED, which the settings
 * screens treat as setup abandoned.
 */
package com.caldano.passcode.lock.screen.preferences;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldano.passcode.lock.screen.R;

public class SetPinActivity extends Activity implements View.OnClickListener {
    String logTag = "SET_PIN_ACTIVITY";
    /**
     * Indexed by digit value: digitViews[3] is the 3 key.
     */
    protected ImageView[] digitViews = new ImageView[10];
    protected ImageView[] dotViews = new ImageView[4];
    /**
     * Static, and assigned in onCreate before initViews sets its typeface; calling initViews first
     * would meet a null view.
     */
    protected static TextView instructionsView;
    private String enteredPin = "";
    /**
     * Holds the first entry while firstAttempt is false; emptied again on a mismatch.
     */
    private String firstPin = "";
    private boolean firstAttempt = true;
    PreferenceStore preferenceStore;

    public void initViews() {
        digitViews[0] = (ImageView) findViewById(R.id.iv_zero);
        digitViews[1] = (ImageView) findViewById(R.id.iv_one);
        digitViews[2] = (ImageView) findViewById(R.id.iv_two);
        digitViews[3] = (ImageView) findViewById(R.id.iv_three);
        digitViews[4] = (ImageView) findViewById(R.id.iv_four);
        digitViews[5] = (ImageView) findViewById(R.id.iv_five);
        digitViews[6] = (ImageView) findViewById(R.id.iv_six);
        digitViews[7] = (ImageView) findViewById(R.id.iv_seven);
        digitViews[8] = (ImageView) findViewById(R.id.iv_eight);
        digitViews[9] = (ImageView) findViewById(R.id.iv_nine);
        dotViews[0] = (ImageView) findViewById(R.id.iv_dot1);
        dotViews[1] = (ImageView) findViewById(R.id.iv_dot2);
        dotViews[2] = (ImageView) findViewById(R.id.iv_dot3);
        dotViews[3] = (ImageView) findViewById(R.id.iv_dot4);

        Typeface tf = Typeface.createFromAsset(getAssets(),
                "font/Roboto-Thin.ttf");
        instructionsView.setTypeface(tf);

        for (int i = 0; i < digitViews.length; i++) {
            digitViews[i].setOnClickListener(this);
        }
    }

    /**
     * digitNumber is 1-based: the first digit fills dotViews[0], the fourth fills dotViews[3].
     */
    public void showDot(int digitNumber) {
        dotViews[digitNumber - 1].setImageResource(R.drawable.dot);
    }

    public void onDigitEntered(String digit) {
        enteredPin += digit;
        showDot(enteredPin.length());
        // enteredPin is reset after every check, so a fifth digit is never appended to it; on a
        // mismatch, checkPin has already cleared it.
        if (enteredPin.length() == 4) {
            checkPin();
            enteredPin = "";
        }
    }

    public void checkPin(){
        Log.e(logTag, "first try: " + firstAttempt);
        if(firstAttempt == true){
            firstPin = enteredPin;
            for(int i=0; i<4; i++)dotViews[i].setImageResource(R.drawable.empty);
            firstAttempt = false;
            instructionsView.setText("enter your passcode again");
            return;
        }
        else{
            // Example: 1234 then 1234 stores "1234". 1234 then 1243 resets everything and asks for
            // the first entry again.
            if(firstPin.equals(enteredPin)){
                preferenceStore.putValue("pref_pin", enteredPin);
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
                finish();

            }
            else{
                firstAttempt = true;
                for(int i=0; i<4; i++)dotViews[i].setImageResource(R.drawable.empty);
                enteredPin = "";
                firstPin = "";
                instructionsView.setText("passcode didn't match \n enter your passcode");
                Log.e(logTag, "PIN NIEZGODNY");
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Each id maps back to its digit; views with any other id are ignored.
        switch (v.getId()) {

            case R.id.iv_one:
                onDigitEntered("1");
                break;
            case R.id.iv_two:
                onDigitEntered("2");
                break;
            case R.id.iv_three:
                onDigitEntered("3");
                break;
            case R.id.iv_four:
                onDigitEntered("4");
                break;
            case R.id.iv_five:
                onDigitEntered("5");
                break;
            case R.id.iv_six:
                onDigitEntered("6");
                break;
            case R.id.iv_seven:
                onDigitEntered("7");
                break;
            case R.id.iv_eight:
                onDigitEntered("8");
                break;
            case R.id.iv_nine:
                onDigitEntered("9");
                break;
            case R.id.iv_zero:
                onDigitEntered("0");
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pin);
        instructionsView = (TextView) findViewById(R.id.pin_view_instructions);
        preferenceStore = new PreferenceStore(SetPinActivity.this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
