/*
 * Feeds a grid with one ImageView per drawable, reusing recycled views and only swapping the
 * image.
 */
package com.caldano.passcode.lock.screen.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class DrawableGridAdapter extends BaseAdapter {

    private Context context;
    /**
     * The constructor replaces this default with the caller's array, which must hold at least six
     * entries because getCount always reports six.
     */
    Drawable[] drawables = new Drawable[6];

    public DrawableGridAdapter(Context localContext, Drawable[] drawablesArray, String[] titles) {
        context = localContext;
        drawables = drawablesArray;
    }

    @Override
    public int getCount() {
        // Fixed at six whatever the array length; a shorter array makes getView throw
        // ArrayIndexOutOfBoundsException at the first missing position.
        return 6;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Only freshly created views get layout params, crop scaling and 8-pixel padding; a
        // recycled view keeps its settings and only its drawable is replaced.
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(8, 8, 8, 8);
        } else {
            imageView = (ImageView) convertView;
        }

        imageView.setImageDrawable(drawables[position]);
        return imageView;

    }

}
