/*
 * Shows one banner image in a fragment and reports the image's height-to-width ratio when loading
 * finishes. After the views are bound, the fragment reads the image URI, a link, a broadcast
 * action and a page index from its arguments. It hands the image to the shared ImageLoader. On
 * success, it sends a local broadcast carrying the ratio and page, but only when a broadcast
 * action was supplied.
 */
package com.callafen.eplaygames.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.callafen.eplaygames.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_banner)
public class BannerFragment extends Fragment {
    @ViewById
    ImageView imageView;
    ImageLoader imageLoader = ImageLoader.getInstance();

    String image;
    String url;
    String broadcast;
    int page;

    public BannerFragment() {
        // Required empty public constructor
    }

    @AfterViews
    void afterViews() {
        // If the arguments are missing, the exception is caught and the fields stay null or 0, so
        // the loader still runs with a null image.
        try {
            image = getArguments().getString("image");
            url = getArguments().getString("url");
            broadcast = getArguments().getString("broadcast");
            page = getArguments().getInt("page");
        } catch (Exception e) {
            e.printStackTrace();
        }
        imageLoader.displayImage(image, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Tells the adapter listening on broadcast this page's height/width ratio.
                if (broadcast != null) {
                    // The broadcast argument is used as the intent action, so only receivers
                    // registered for that exact action get the ratio.
                    Intent intent = new Intent(broadcast);
                    // The float cast comes before the division so it is not integer division, e.g.
                    // 300 high by 600 wide gives 0.5f rather than 0.
                    intent.putExtra("ratio", (float) loadedImage.getHeight() / loadedImage.getWidth());
                    intent.putExtra("page", page);
                    LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
                }
            }
        });
    }

}
