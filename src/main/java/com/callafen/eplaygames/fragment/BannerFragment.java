package com.callafen.eplaygames.fragment;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.callafen.eplaygames.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Layout is bound by the annotation processor, so imageView is set only once afterViews runs.
 */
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
        // If the arguments are missing, the read fails, the fields keep null or 0, and the image
        // load below still runs.
        try {
            image = getArguments().getString("image");
            url = getArguments().getString("url");
            broadcast = getArguments().getString("broadcast");
            page = getArguments().getInt("page");
        } catch (Exception e) {
            e.printStackTrace();
        }
        imageLoader.displayImage(image, imageView);
    }

}
