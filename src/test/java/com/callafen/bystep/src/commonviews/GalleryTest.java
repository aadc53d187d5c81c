/*
 * Checks the page arguments MediaViewPager builds for each source it accepts, the crop and tap
 * behaviour of a preview page, and how the full-screen gallery moves from loading to a zoomable
 * image. AppHost hosts the app before each test and releases it afterwards, and a FragmentActivity
 * owns the fragments.
 */
package com.callafen.bystep.src.commonviews;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.callafen.bystep.src.commonviews.adapter.MediaViewPager;
import com.callafen.bystep.src.sync.model.Article;
import com.callafen.bystep.src.sync.model.Event;
import com.callafen.bystep.src.sync.model.Location;
import com.callafen.eplaygames.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.AppHost;
import uk.co.senab.photoview.PhotoViewAttacher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The gallery and Przewodnik's ImageLoader. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Unquoted keys and single quotes, which Gson's lenient reading accepts; Event, Location and
     * Article can all be read from this text.
     */
    static final String MEDIA = "{media:[{mediaPath:'http://m/',path:'p/',file:'a.jpg'},{mediaPath:'http://m/',path:'p/',file:'b.jpg'}]}";
    /**
     * The first entry is a real image file; the second names a file that does not exist and
     * already carries the 512 prefix.
     */
    ArrayList<String> urls = new ArrayList<>(Arrays.asList("file://" + new File("stubs/data/banner_fruit.png").getAbsolutePath(), "file:///none/512x0xor_b.png"));
    FragmentActivity activity;

    @Before
    public void setUp() {
        AppHost.host();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        AppHost.release();
    }

    /**
     * Asserts the page count first, then returns the arguments of one page's fragment, where
     * images, page and isPreview are stored.
     */
    Bundle page(MediaViewPager pager, int count, int page) {
        assertEquals(count, pager.getCount());
        return pager.getItem(page).getArguments();
    }

    @Test
    public void pagerHasOnePagePerImageOfItsSource() {
        Gson gson = new Gson();
        FragmentManager fm = activity.getSupportFragmentManager();
        // With preview on, both image urls are expected with the 512 size prefix, and the page
        // index and isPreview are passed through.
        Bundle args = page(new MediaViewPager(fm, activity, gson.fromJson(MEDIA, Event.class), true), 2, 1);
        assertEquals(Arrays.asList("http://m/p/512x0xor_a.jpg", "http://m/p/512x0xor_b.jpg"), args.getStringArrayList("images"));
        assertEquals(1, args.getInt("page"));
        assertTrue(args.getBoolean("isPreview"));
        // Without preview the prefix becomes 1000, and every page still gets the whole list, so
        // page 0 also holds the second image.
        args = page(new MediaViewPager(fm, activity, gson.fromJson(MEDIA, Location.class), false), 2, 0);
        assertEquals("http://m/p/1000x0xor_a.jpg", args.getStringArrayList("images").get(0));
        assertFalse(args.getBoolean("isPreview"));
        args = page(new MediaViewPager(fm, activity, gson.fromJson(MEDIA, Article.class), false), 2, 0);
        assertEquals("http://m/p/1000x0xor_b.jpg", args.getStringArrayList("images").get(1));
        // A plain url list passes through unchanged, with no prefix added.
        assertEquals(urls, page(new MediaViewPager(fm, activity, urls, false), 2, 0).getStringArrayList("images"));
        // An Article with no media still makes one page, with an empty image list.
        assertEquals(0, page(new MediaViewPager(fm, activity, new Article(), true), 1, 0).getStringArrayList("images").size());
    }

    @Test
    public void previewPageCropsAndOpensTheFullScreenGalleryOnTap() {
        Fragment fragment = new MediaViewPager(activity.getSupportFragmentManager(), activity, urls, true).getItem(0);
        // Running the transaction at once ensures the fragment's view exists before it is read.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        ImageView image = (ImageView) fragment.getView().findViewById(R.id.imageView);
        assertEquals(ImageView.ScaleType.CENTER_CROP, image.getScaleType());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.progressBar).getVisibility());
        // A tap should start MediaActivity_ with the same url list, read from the application's
        // started intents.
        image.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(urls, next.getStringArrayListExtra("images"));
    }

    @Test
    @Config(application = Przewodnik.class)
    public void fullScreenPagesShowProgressThenAZoomableImage() throws Exception {
        assertTrue(ImageLoader.getInstance().isInited());
        // Pausing keeps every page in its loading state, so progress and visibility can be checked
        // before any bitmap arrives.
        ImageLoader.getInstance().pause();
        MediaActivity_ gallery = Robolectric.buildActivity(MediaActivity_.class, MediaActivity_.intent(activity).images(urls).get()).setup().get();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        Fragment first = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        assertEquals(urls, first.getArguments().getStringArrayList("images"));
        assertFalse(first.getArguments().getBoolean("isPreview"));
        View progress = first.getView().findViewById(R.id.progressBar);
        ImageView image = (ImageView) first.getView().findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, image.getVisibility());
        Drawable loading = image.getDrawable();
        View next = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView().findViewById(R.id.imageView);
        // The second page is expected to load its url with the 512 prefix swapped for 1000.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) next).startsWith("file:///none/1000x0xor_b.png"));

        // After resuming, waitFor polls until the fragment's attacher field is set, which follows
        // loading the real image file.
        ImageLoader.getInstance().resume();
        AppHost.waitFor(() -> ReflectionHelpers.getField(first, "attacher") != null);
        assertTrue(ReflectionHelpers.getField(first, "attacher") instanceof PhotoViewAttacher);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotSame(loading, image.getDrawable());
    }
}
