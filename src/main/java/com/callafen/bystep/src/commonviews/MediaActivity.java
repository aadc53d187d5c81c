package com.callafen.bystep.src.commonviews;

import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.callafen.bystep.src.commonviews.adapter.MediaViewPager;
import com.callafen.bystep.src.commonviews.view.ViewPagerFix;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Full screen gallery for a list of image URLs.
 */
@EActivity(resName = "activity_media")
public class MediaActivity extends AppCompatActivity {

    @ViewById
    ViewPagerFix viewpager;

    @Extra
    ArrayList<String> images;

    /**
     * The page shown first; 0 when not given.
     */
    @Extra
    int page;

    MediaViewPager adapter;

    /**
     * Full screen mode (isPreview false): each page loads big-size images and becomes zoomable
     * once loaded.
     */
    @AfterViews
    void afterViews() {
        // setStatusBarColor exists only from Lollipop on; older devices keep the theme's status
        // bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        adapter = new MediaViewPager(getSupportFragmentManager(), this, images, false);
        viewpager.setAdapter(adapter);
        viewpager.setCurrentItem(page);
    }

    /**
     * Not generic, so the generated subclass implements AndroidAnnotations' HasViews against this
     * SDK's generic findViewById.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
