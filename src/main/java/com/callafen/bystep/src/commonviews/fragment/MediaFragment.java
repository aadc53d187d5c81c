/*
 * Shows one image of a gallery page in either preview or full-screen mode. The arguments supply
 * the whole URL list, the page index and the preview flag, and afterViews gives the URL at that
 * index to the shared ImageLoader. In preview the image is center-cropped, and a tap opens
 * MediaActivity_ with the full list at this page. In full screen a progress bar covers the
 * loading, and the loaded image becomes zoomable through PhotoViewAttacher.
 */
package com.callafen.bystep.src.commonviews.fragment;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.callafen.bystep.src.commonviews.MediaActivity_;
import com.callafen.bystep.src.sync.utils.Utils;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.photoview.PhotoViewAttacher;

@EFragment(resName = "fragment_gallery")
public class MediaFragment extends Fragment {
    @ViewById
    ImageView imageView;

    @ViewById
    View progressBar;

    ArrayList<String> images;

    boolean isPreview;

    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Defaults to the first image when the arguments carry no page.
     */
    int page = 0;

    PhotoViewAttacher attacher;

    @AfterViews
    void afterViews() {
        String url = null;

        try {
            if (getArguments() != null) {
                if (getArguments().containsKey("images"))
                    images = getArguments().getStringArrayList("images");

                if (getArguments().containsKey("isPreview"))
                    isPreview = getArguments().getBoolean("isPreview");

                if (getArguments().containsKey("page"))
                    page = getArguments().getInt("page");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A missing list or an index out of range ends in a null url, which the display step
            // below handles.
            url = images.get(page);
            //full screen mode always uses big-size pictures
            if (!isPreview) {
                // replaceAll treats the size constants as regular expressions. Both smaller size
                // segments are rewritten so that a normal or thumbnail URL opens at big size.
                url = url.replaceAll(Utils.NORMAL_SIZE, Utils.BIG_SIZE);
                url = url.replaceAll(Utils.THUMB_SIZE, Utils.BIG_SIZE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            url = null;
        }

        if (isPreview) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Tap works only when there is an image to show; the full-screen gallery gets the
            // whole list and opens at this page.
            if (url != null)
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MediaActivity_.intent(getActivity()).images(images).page(page).start();
                    }
                });
        }
        try {
            if (url == null) {
                // A null url is sent to the catch block so it shares the fallback display below.
                throw new Exception();
            }
            imageLoader.displayImage(url, imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // In full screen the image is hidden while the progress bar shows. The
                    // failure, completion and cancel callbacks each reverse this.
                    if (!isPreview) {
                        progressBar.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (!isPreview) {
                        progressBar.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (!isPreview) {
                        // Zoom and pan are attached only after the bitmap is in place, and only in
                        // full screen; a preview keeps the plain click-to-open view.
                        attacher = new PhotoViewAttacher((ImageView) view);
                        progressBar.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if (!isPreview) {
                        progressBar.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Displaying a null URI makes the loader show the image configured for an empty URI in
            // the default display options.
            imageLoader.displayImage(null, imageView);
        }
    }
}
