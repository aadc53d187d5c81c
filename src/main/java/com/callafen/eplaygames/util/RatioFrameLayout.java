/*
 * resize stores a ratio and asks for a new layout; onMeasure then swaps the parent's height spec
 * for an exact one. For example, width 400 with ratio 0.5 gives height 200.
 */
package com.callafen.eplaygames.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * After resize(ratio), its height is its width times ratio; before, it measures as a plain
 * FrameLayout.
 */
public class RatioFrameLayout extends FrameLayout {

    float ratio = 0;

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void resize(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ratio of 0 or less leaves the parent's height spec untouched.
        if (ratio > 0) {
            // The cast truncates, so width 333 with ratio 0.5 gives 166.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) * ratio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
