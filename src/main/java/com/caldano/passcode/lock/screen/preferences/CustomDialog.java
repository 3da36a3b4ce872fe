/*
 * Lets the user page through built-in wallpapers and pick one. On selection it stores the
 * wallpaper's resource id under "wallpaper", sets "wallpaper_custom" to an empty string, and
 * writes a twice-blurred JPEG copy into a LockScreen folder on external storage. The static
 * saveDefaultWallpaper resets both keys to the first wallpaper without showing the dialog.
 * Blurring goes through RenderScript's intrinsic blur in blur().
 */
package com.caldano.passcode.lock.screen.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.DialogPreference;
import android.support.v4.view.ViewPager;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.caldano.passcode.lock.screen.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CustomDialog extends DialogPreference {
  
  private Context context;
  private final boolean enabled = true;
  private PreferenceStore prefs;
  
  private int[] imageIds;
  
  private ViewPager pager;
  private Button selectButton;
  
  public CustomDialog(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    setDialogLayoutResource(R.layout.custom_dialog);
  }
  
  /**
   * Opens the output file before decoding, so if the file cannot be opened the method returns
   * without decoding or blurring. The source is blurred with radius 20, that result with radius
   * 24, and the final bitmap is written as JPEG at quality 85.
   */
  private void saveBlurredWallpaper(int wallpaper) {
    final String root = Environment.getExternalStorageDirectory().toString();
    final File folder = new File(Environment.getExternalStorageDirectory() + "/LockScreen");
    
    // mkdir creates only the last folder level and its result is not checked; if the folder still
    // does not exist, the FileOutputStream below throws and the method returns early.
    if (!folder.exists()) {
      folder.mkdir();
    }
    
    final String fileName = "blurred.jpeg";
    final File file = new File(root + "/LockScreen", fileName);
    OutputStream fOut = null;
    try {
      fOut = new FileOutputStream(file);
    } catch (FileNotFoundException e) {
      // No folder to write to, so no blurred copy is saved.
      e.printStackTrace();
      return;
    }
    
    final Bitmap source = BitmapFactory.decodeResource(context.getResources(), wallpaper);
    final Bitmap blurredOnce = blur(source, 20);
    // The source can be recycled here because the first blur wrote into a separate bitmap.
    source.recycle();
    // A single intrinsic blur pass accepts radii up to 25, so chaining a second pass gives more
    // blur than one pass can.
    final Bitmap blurredTwice = blur(blurredOnce, 24);
    blurredTwice.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
    try {
      fOut.flush();
      fOut.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    
    Log.e("PATH", "PATH: " + file.getAbsolutePath());
  }
  
  /**
   * Picks entry 0 of images_resource as the default. This path stores null for "wallpaper_custom",
   * whereas a selection in the dialog stores an empty string.
   */
  public static void saveDefaultWallpaper(final Context context) {
    final PreferenceStore prefs = new PreferenceStore(context);
    final TypedArray typedArray = context.getResources().obtainTypedArray(R.array.images_resource);
    final int defaultWallpaperId = typedArray.getResourceId(0, 0);
    prefs.putValue("wallpaper", defaultWallpaperId);
    prefs.putValue("wallpaper_custom", null);
  }
  
  /**
   * Builds a new RenderScript context for each call and destroys it before returning. The output
   * bitmap has the input's size and ARGB_8888 format; the U8_4 element expects four bytes per
   * pixel, which the input bitmap must match as well.
   */
  public Bitmap blur(final Bitmap from, final float radius) {
    final RenderScript rs = RenderScript.create(context);
    final Bitmap bmp = Bitmap.createBitmap(from.getWidth(), from.getHeight(), Bitmap.Config.ARGB_8888);
    final ScriptIntrinsicBlur tool = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
    final Allocation in = Allocation.createFromBitmap(rs, from);
    final Allocation out = Allocation.createFromBitmap(rs, bmp);
    
    tool.setRadius(radius);
    tool.setInput(in);
    tool.forEach(out);
    // The blur writes into the allocation, so copyTo is what puts the pixels into the returned
    // bitmap.
    out.copyTo(bmp);
    rs.destroy();
    
    return bmp;
  }
  
  @Override
  protected void onBindDialogView(final View view) {
    pager = (ViewPager) view.findViewById(R.id.custom_dialog_pager);
    selectButton = (Button) view.findViewById(R.id.custom_dialog_btn_select);
    prefs = new PreferenceStore(getContext());
    
    // The ids are read in images_resource order, which is also the adapter's page order, so pager
    // position i maps to imageIds[i].
    final TypedArray typedArray = context.getResources().obtainTypedArray(R.array.images_resource);
    imageIds = new int[typedArray.length()];
    for (int i = 0; i < imageIds.length; i++) {
      imageIds[i] = typedArray.getResourceId(i, 0);
    }
    
    final ImagePagerAdapter imageAdapter = new ImagePagerAdapter(getContext(), imageIds);
    pager.setAdapter(imageAdapter);
    
    selectButton.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        // The blur and the file write run on the click's thread before dismiss, so the dialog
        // stays open until the JPEG is written or the write fails.
        prefs.putValue("wallpaper", imageIds[pager.getCurrentItem()]);
        prefs.putValue("wallpaper_custom", "");
        saveBlurredWallpaper(imageIds[pager.getCurrentItem()]);
        getDialog().dismiss();
      }
    });
    
    super.onBindDialogView(view);
  }

  @Override
  protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
    // The title and the default buttons are cleared, so a choice is made through the select button
    // inside the layout.
    builder.setTitle(null);
    builder.setPositiveButton(null, null);
    builder.setNegativeButton(null, null);
    super.onPrepareDialogBuilder(builder);
  }
}
