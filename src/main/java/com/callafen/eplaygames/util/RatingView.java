/*
 * Builds a horizontal row of five star images from a layout resource and draws a rating from 0 to
 * 5 on it. setRating resets every star to empty, fills whole stars and marks one half star for any
 * fractional part.
 */
package com.callafen.eplaygames.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.callafen.eplaygames.R;

public class RatingView extends LinearLayout {

    ImageView star1, star2, star3, star4, star5;

    // Used by Java
    public RatingView(Context context) {
        this(context, null);
    }

    // Used by XML
    public RatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // Used by XML with style attr
    public RatingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOrientation(HORIZONTAL);
        // Inflating attaches the layout to this view, so the findViewById calls below search this
        // row's stars.
        inflate(context, R.layout.view_rating, this);
        star1 = (ImageView) findViewById(R.id.star1);
        star2 = (ImageView) findViewById(R.id.star2);
        star3 = (ImageView) findViewById(R.id.star3);
        star4 = (ImageView) findViewById(R.id.star4);
        star5 = (ImageView) findViewById(R.id.star5);
    }

    public void setRating(float rating) {
        // Clamping keeps fullStars within 0 to 5, so the fill loop cannot index past the array.
        if (rating < 0) rating = 0;
        if (rating > 5) rating = 5;
        int fullStars = (int) rating;
        if (star1 != null) {
            // Every star is reset first, so a lower rating set after a higher one leaves no stale
            // full stars.
            star1.setImageResource(R.drawable.star_no);
            star2.setImageResource(R.drawable.star_no);
            star3.setImageResource(R.drawable.star_no);
            star4.setImageResource(R.drawable.star_no);
            star5.setImageResource(R.drawable.star_no);

            ImageView[] stars = {star1, star2, star3, star4, star5};

            for (int i = 0; i < fullStars; i++) {
                stars[i].setImageResource(R.drawable.star);
            }
            // Any fraction counts as a half, e.g. 3.2 fills stars 0 to 2 and makes star 3 half.
            if (rating % 1 != 0) {
                if (fullStars > 4) fullStars = 4;
                try {
                    // fullStars indexes the first star after the full ones.
                    stars[fullStars].setImageResource(R.drawable.star_half);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
