/*
 * A FrameLayout that adds no behaviour: its three constructors only pass context, attributes and
 * default style on to the parent, so it can be built from code or inflated from XML.
 */
package com.callafen.bystep.src.commonviews.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base frame of BystepNavigationView.
 */
public class BystepScrimInsetsFrameLayout extends FrameLayout {

	public BystepScrimInsetsFrameLayout(Context context) {
		super(context);
	}

	public BystepScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BystepScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
