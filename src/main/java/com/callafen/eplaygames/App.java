/*
 * Sets up the shared ImageLoader singleton when the application process starts. Default display
 * options cache images in memory and on disk, and show placeholder drawables while loading, on
 * failure and for empty URIs. The loader runs four threads with a weak memory cache and handles
 * the newest requests first.
 */
package com.callafen.eplaygames;

import android.app.Application;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        DisplayImageOptions.Builder defaultOptionsBuilder = new DisplayImageOptions.Builder();

        defaultOptionsBuilder.cacheInMemory(true);
        defaultOptionsBuilder.cacheOnDisc(true);
        defaultOptionsBuilder.showImageOnFail(R.drawable.bgnothing);
        defaultOptionsBuilder.showImageForEmptyUri(R.drawable.bgnothing);
        defaultOptionsBuilder.showImageOnLoading(R.drawable.bgloading);
        // IN_SAMPLE_INT decodes with an integer subsampling factor, and RGB_565 stores two bytes
        // per pixel instead of four, halving bitmap memory.
        defaultOptionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565);

        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext());
        configBuilder.defaultDisplayImageOptions(defaultOptionsBuilder.build());

        // Only one decoded size per image URI is kept in memory, and LIFO loads the most recently
        // requested image before older queued ones.
        configBuilder.denyCacheImageMultipleSizesInMemory()
                .threadPriority(3)
                .threadPoolSize(4)
                .memoryCache(new WeakMemoryCache())
                .tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoaderConfiguration config = configBuilder.build();
        // Must run before any displayImage call; Application.onCreate runs before any activity is
        // created.
        ImageLoader.getInstance().init(config);
        L.disableLogging();

    }
}
