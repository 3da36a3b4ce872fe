/*
 * Supplies a ViewPager with one padded ImageView for each drawable resource ID, loaded through
 * Picasso to fit the view and center-cropped. Pages are created on demand and removed from the
 * container when the pager discards them. The page view itself is the key object, so
 * isViewFromObject is an identity check.
 */
package com.caldano.passcode.lock.screen.preferences;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caldano.passcode.lock.screen.R;
import com.squareup.picasso.Picasso;

public class ImagePagerAdapter extends PagerAdapter {
	private Context context;
	private int[] resourceIds;

	public ImagePagerAdapter(Context context, int[] resourceIds) {
		this.context = context;
		this.resourceIds = resourceIds;
	}

	@Override
	public int getCount() {
		return resourceIds.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_medium);
		imageView.setPadding(padding, padding, padding, padding);
		// fit() makes Picasso wait until the ImageView is measured, then decode the image at that
		// size.
		Picasso.with(context).load(resourceIds[position]).fit().centerCrop().into(imageView);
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
