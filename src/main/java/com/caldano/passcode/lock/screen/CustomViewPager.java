/*
 * A ViewPager subclass whose touch interception simply defers to ViewPager, so paging and swiping
 * behave exactly like the stock pager.
 */
package com.caldano.passcode.lock.screen;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

	   return super.onInterceptTouchEvent(event);
	}

}
