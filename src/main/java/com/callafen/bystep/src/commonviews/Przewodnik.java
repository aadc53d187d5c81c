/*
 * Configures the shared ImageLoader singleton once when the application process starts, so later
 * displayImage calls in the app use these defaults unless they pass their own options. It builds
 * the default display options, puts them into a loader configuration and initializes the loader
 * with it.
 */
package com.callafen.bystep.src.commonviews;

import android.app.Application;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class Przewodnik extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        DisplayImageOptions.Builder opt = new DisplayImageOptions.Builder();
        opt.cacheInMemory(true);
        opt.cacheOnDisc(true);
        opt.showImageOnFail(R.drawable.bgnothing);
        opt.showImageForEmptyUri(R.drawable.bgnothing);
        opt.showImageOnLoading(R.drawable.bgloading);
        // IN_SAMPLE_INT downsamples decoded images by an integer factor, and RGB_565 uses two
        // bytes per pixel instead of four; both cut bitmap memory.
        opt.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        opt.bitmapConfig(Bitmap.Config.RGB_565);

        ImageLoaderConfiguration.Builder imgconf = new ImageLoaderConfiguration.Builder(getApplicationContext());
        imgconf.defaultDisplayImageOptions(opt.build());
        imgconf.denyCacheImageMultipleSizesInMemory();
        imgconf.threadPriority(Thread.MIN_PRIORITY + 2);
        imgconf.threadPoolSize(4);
        imgconf.memoryCache(new WeakMemoryCache());
        // LIFO starts the most recently requested image first, such as the page just swiped to,
        // instead of working through older requests.
        imgconf.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(imgconf.build());

    }

}
