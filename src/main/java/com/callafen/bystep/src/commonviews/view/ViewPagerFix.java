/*
 * Both touch paths get the same guard, so a bad event stops neither interception nor handling; any
 * exception other than IllegalArgumentException still propagates unchanged.
 */
package com.callafen.bystep.src.commonviews.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable pages: a multi-touch zoom can make the pager throw
 * IllegalArgumentException, which is caught and answered with false.
 */
public class ViewPagerFix extends ViewPager {

	public ViewPagerFix(Context context) {
		super(context);
	}

	public ViewPagerFix(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Not intercepting leaves the event to the child page, so the gesture goes on there.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// false reports the event as not consumed to the parent.
			return false;
		}
	}
}
