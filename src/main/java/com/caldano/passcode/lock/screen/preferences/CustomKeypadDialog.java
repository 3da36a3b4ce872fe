/*
 * Shows two keypad preview images in a pager, reusing the wallpaper dialog's layout, and stores
 * the chosen page under "pref_keyboard" before closing. It stores the page index, 0 or 1, rather
 * than a drawable id, so readers of that key must map the index back to a keypad themselves.
 */
package com.caldano.passcode.lock.screen.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.caldano.passcode.lock.screen.R;

public class CustomKeypadDialog extends DialogPreference {
  /** Context of application */
  private Context context;
  
  private final boolean ready = true;
  
  private PreferenceStore prefs;
  
  /**
   * Exactly two slots, filled again on each bind; their order fixes which index means which
   * keypad.
   */
  private int[] keypadIds = new int[2];
  
  private ViewPager pager;
  private Button selectButton;
  
  public CustomKeypadDialog(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    setDialogLayoutResource(R.layout.custom_dialog);
  }
  
  @Override
  protected void onBindDialogView(final View view) {
    pager = (ViewPager) view.findViewById(R.id.custom_dialog_pager);
    selectButton = (Button) view.findViewById(R.id.custom_dialog_btn_select);
    prefs = new PreferenceStore(getContext());
    
    keypadIds[0] = R.drawable.screen_keypad_1;
    keypadIds[1] = R.drawable.screen_keypad_2;
    
    final ImagePagerAdapter imageAdapter = new ImagePagerAdapter(getContext(), keypadIds);
    pager.setAdapter(imageAdapter);
    
    selectButton.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        Log.e("KEYPAD DIALOG", "KEYPAD: " + pager.getCurrentItem() );
        // Page 0 stores 0 for screen_keypad_1, page 1 stores 1 for screen_keypad_2.
        prefs.putValue("pref_keyboard", pager.getCurrentItem());
        getDialog().dismiss();
      }
    });
    
    super.onBindDialogView(view);
  }

  @Override
  protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
    // Clearing the title and default buttons leaves the select button in the layout as the way to
    // confirm.
    builder.setTitle(null);
    builder.setPositiveButton(null, null);
    builder.setNegativeButton(null, null);
    super.onPrepareDialogBuilder(builder);
  }
}
