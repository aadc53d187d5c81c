/*
 * Supplies one BannerFragment_ per banner to a ViewPager. Each fragment gets the image location,
 * link, broadcast action and its page index as arguments. HeaderAdapterImpl uses the page index to
 * match each height report to its cached ratio and to the current page.
 */
package com.callafen.eplaygames.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.callafen.eplaygames.fragment.BannerFragment_;
import com.callafen.eplaygames.model.Banner;

import java.util.List;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    Context context;
    List<Banner> banners;
    String broadcast;
    /**
     * With a null context nothing is stored, so banners stays null and getCount reports 0 pages.
     */
    public MainPagerAdapter(FragmentManager fm, Context context, List<Banner> banners,String broadcast) {
        super(fm);
        if (context == null) {
            return;
        }
        this.context = context;
        this.banners = banners;
        this.broadcast = broadcast;
    }

    @Override
    public Fragment getItem(int position) {
        Banner item = banners.get(position);
        Fragment banner = new BannerFragment_();
        Bundle bundle = new Bundle();
        // Path and file are joined with no separator added, so path must already end with whatever
        // the image address needs.
        bundle.putString("image",item.getPath() + item.getFile());
        bundle.putString("url",item.getUrl());
        bundle.putString("broadcast",broadcast);
        // page equals the pager position, which is the key HeaderAdapterImpl uses in its ratios
        // cache.
        bundle.putInt("page",position);
        banner.setArguments(bundle);
        return banner;
    }

    @Override
    public int getCount() {
        if (banners == null){
            return 0;
        }
        return banners.size();
    }
}
