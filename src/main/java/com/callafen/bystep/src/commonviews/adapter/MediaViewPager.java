/*
 * Supplies one MediaFragment_ page per image to a ViewPager, from one of four sources: a Location,
 * Event or Article whose Media array is turned into URLs, or a ready list of URL strings. Each
 * constructor sets exactly one source plus the preview flag. getItem passes the whole URL list,
 * the page index and the flag in a Bundle, so each fragment picks its own entry from the list.
 */
package com.callafen.bystep.src.commonviews.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.callafen.bystep.src.commonviews.fragment.MediaFragment_;
import com.callafen.bystep.src.sync.model.Article;
import com.callafen.bystep.src.sync.model.Event;
import com.callafen.bystep.src.sync.model.Location;
import com.callafen.bystep.src.sync.model.Media;
import com.callafen.bystep.src.sync.utils.Utils;

import java.util.ArrayList;

public class MediaViewPager extends FragmentStatePagerAdapter {
    Location location;
    Event event;
    Article article;
    Context context;
    ArrayList<String> images;

    boolean isPreview;

    public MediaViewPager(FragmentManager fm, Context context, Location location, boolean isPreview) {
        super(fm);
        this.location = location;
        this.isPreview = isPreview;
    }

    public MediaViewPager(FragmentManager fm, Context context, ArrayList<String> images, boolean isPreview) {
        super(fm);
        this.images = images;
        this.isPreview = isPreview;
    }

    public MediaViewPager(FragmentManager fm, Context context, Article article, boolean isPreview) {
        super(fm);
        this.article = article;
        this.isPreview = isPreview;
    }

    public MediaViewPager(FragmentManager fm, Context context, Event event, boolean isPreview) {
        super(fm);
        this.event = event;
        this.isPreview = isPreview;
    }

    /**
     * For a model source the Media array is read from the matching field, not from the argument.
     * Each URL is mediaPath + path + size segment + file, with NORMAL_SIZE in preview and BIG_SIZE
     * otherwise. A list argument is returned as it is.
     */
    ArrayList<String> prepareImages(Object object) {
        ArrayList<String> images = new ArrayList<>();

        if (object instanceof Location || object instanceof Event || object instanceof Article) {

            Media[] media = null;

            if (object instanceof Location)
                media = location.getMedia();
            else if (object instanceof Event)
                media = event.getMedia();
            else if (object instanceof Article)
                media = article.getMedia();

            if (media != null) {
                for (Media m : media) {
                    // An entry whose parts throw is logged and skipped, so the list can end up
                    // shorter than the media array and than getCount.
                    try {
                        //preview uses normal-size images, full screen uses big ones so they can be zoomed
                        if (isPreview)
                            images.add(m.getMediaPath() + m.getPath() + Utils.NORMAL_SIZE + m.getFile());
                        else
                            images.add(m.getMediaPath() + m.getPath() + Utils.BIG_SIZE + m.getFile());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (object instanceof ArrayList) {
            images = (ArrayList<String>) object;
        }

        return images;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle b = new Bundle();
        // Sources are checked in the order location, images, article, event, and the list is
        // rebuilt for every page requested. If no source is set, the Bundle carries no images key.
        if (location != null)
            b.putStringArrayList("images", prepareImages(location));
        else if (images != null)
            b.putStringArrayList("images", prepareImages(images));
        else if (article != null)
            b.putStringArrayList("images", prepareImages(article));
        else if (event != null)
            b.putStringArrayList("images", prepareImages(event));

        b.putInt("page", position);
        b.putBoolean("isPreview", isPreview);
        Fragment f = new MediaFragment_();
        f.setArguments(b);
        return f;
    }

    @Override
    public int getCount() {
        // The count comes from the first non-empty source in the order location, images, article,
        // event. With no source, or only empty ones, it is 1, so the pager still shows a single
        // page.
        return location != null && location.getMedia() != null && location.getMedia().length > 0 ? location.getMedia().length : images != null && images.size() > 0 ? images.size() : article != null && article.getMedia() != null && article.getMedia().length > 0 ? article.getMedia().length : event != null && event.getMedia() != null && event.getMedia().length > 0 ? event.getMedia().length : 1;
    }
}
