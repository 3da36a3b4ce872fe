/*
 * Supplies a ViewPager with one ImageView for each preloaded Drawable in the list, scaled to fit
 * inside the page without cropping. Pages are added and removed as the pager asks, and each page
 * view serves as its own key object.
 */
package com.caldano.passcode.lock.screen.preferences;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class InterstitialPagerAdapter extends PagerAdapter {
	private Context context;
	private List drawables;

	public InterstitialPagerAdapter(Context context, List drawables) {
		this.context = context;
		this.drawables = drawables;
	}

	@Override
	public int getCount() {
		return drawables.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The raw List is cast per element, so each entry must be a Drawable or this throws
		// ClassCastException.
		Drawable drawable = (Drawable) drawables.get(position);
		// The same Drawable instance is set again each time a page is recreated for this position.
		imageView.setImageDrawable(drawable);
		container.addView(imageView, 0);

		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((ImageView) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
