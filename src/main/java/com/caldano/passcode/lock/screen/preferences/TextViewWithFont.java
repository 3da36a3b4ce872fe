/*
 * Provides a TextView that always draws its text with the din font from the app's assets.
 */
package com.caldano.passcode.lock.screen.preferences;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewWithFont extends TextView {

    /**
     * Shared by every instance: loaded from assets on the first construction in the process and
     * reused afterwards.
     */
    private static Typeface font;

    /**
     * Both shorter constructors chain to the three-argument one, so every construction path
     * applies the font.
     */
    public TextViewWithFont(Context context) {
        this(context, null);
    }

    public TextViewWithFont(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustom(context);
    }

    private void setCustom(Context context) {
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), "font/din.ttf");
        }
        setTypeface(font);
    }

}
