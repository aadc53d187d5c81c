/*
 * Drives the screens end to end. Each test starts from the loader activity, which syncs data from
 * an ApiServer fed by data.json, then follows the activities the app starts and checks lists,
 * icons, banners, search, game info, rating, play and the menu. AppHost hosts the app before each
 * test; afterwards the server is stopped first and the host released.
 */
package com.callafen.eplaygames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.webkit.WebView;

import com.callafen.bystep.src.sync.database.DatabaseHelper;
import com.callafen.eplaygames.adapter.HeaderAdapterImpl;
import com.callafen.eplaygames.model.Banner;
import com.callafen.eplaygames.util.RatingView;
import com.callafen.eplaygames.util.Tools;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.table.TableUtils;

import org.androidannotations.api.BackgroundExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.ApiServer;
import stubs.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens, opened from the launcher as the app joins them, on data synced from the stand-in
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    ApiServer server;
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHost.host();
        server = new ApiServer(new File("stubs/data/data.json"));
    }

    @After
    public void tearDown() {
        server.stop();
        AppHost.release();
    }

    MainActivity_ home() {
        // The loader runs, AppHost.sync performs the download, and after 5.5 seconds of idle time
        // the next started activity is expected to be MainActivity_.
        Robolectric.buildActivity(LoaderActivtiy_.class).setup();
        AppHost.sync();
        AppHost.idle(Duration.ofMillis(5500));
        return AppHost.next(MainActivity_.class);
    }

    static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    /**
     * Creates and binds a fresh holder for one position outside any layout, so rows can be read
     * and clicked even when off screen.
     */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static int icon(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    void tapBanner(MainActivity_ home, String url) {
        // Moves to the banner whose url matches; if none matches, as with an empty table, the page
        // stays where it is.
        for (int i = 0; i < home.banners.size(); i++) {
            if (home.banners.get(i).getUrl().equals(url)) home.pager.setCurrentItem(i);
        }
        // A down and an up at the same point make a tap on the pager view.
        home.pagerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        home.pagerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void homeSortsCategoriesWithTheirIconsAndTurnsTheBannerPages() {
        MainActivity_ home = home();
        RecyclerView grid = list(home);
        // Popular and Newest lead, the categories follow in alphabetical order with A-Z sorted
        // among them, and the link row comes last.
        assertEquals(Arrays.asList("Popular", "Newest", "3D Slots", "A-Z", "Asia Slots", "Classic Slots", "Table Games", "Video Slots", "Visit our site"), AppHost.titles(grid));
        // Eight rows have icons; the last row is checked by the address it opens instead.
        int[] icons = {R.drawable.ic_popular, R.drawable.ic_new, R.drawable.ic_3d, R.drawable.ic_alfabet, R.drawable.ic_asia_slots, R.drawable.ic_clasic, R.drawable.ic_table_games, R.drawable.ic_movie};
        for (int i = 0; i < icons.length; i++) {
            assertEquals(icons[i], icon(row(grid, i).findViewById(R.id.imageViewIcon)));
        }
        row(grid, 8).performClick();
        assertEquals(Uri.parse("http://www.vendor-site.example"), started().getData());

        assertEquals(3, home.pager.getAdapter().getCount());
        String visibility = "";
        // Each turn records the page and the left and right arrow visibility, then idles 3 seconds
        // so the pager turns.
        for (int turn = 0; turn < 4; turn++) {
            visibility += home.pager.getCurrentItem() + ":" + home.pagerLeft.getVisibility() + "," + home.pagerRight.getVisibility() + " ";
            AppHost.idle(Duration.ofMillis(3000));
        }
        // 8 is GONE and 0 is VISIBLE: the left arrow hides on the first page, the right one on the
        // last, and after page 2 the pager wraps back to 0.
        assertEquals("0:8,0 1:0,0 2:0,8 0:8,0 ", visibility);
    }

    @Test
    public void aCategoryListsItsGamesAndTheSpecialListsQueryTheirOwn() {
        MainActivity_ home = home();
        // Row 5 of the home grid is Classic Slots.
        row(list(home), 5).performClick();
        GameListActivity_ classic = AppHost.next(GameListActivity_.class);
        // A header row with the category name and its game count comes first, then the games.
        assertEquals(Arrays.asList("Classic Slots (2)", "Lucky Sevens", "fruit Party"), AppHost.titles(list(classic)));
        assertEquals(R.drawable.ic_clasic, icon(row(list(classic), 0).findViewById(R.id.imageViewIcon)));
        row(list(classic), 2).performClick();
        assertEquals(12, AppHost.next(GameInfoActivity_.class).gameId);

        row(list(home), 1).performClick();
        assertEquals(Arrays.asList("Newest (8)", "Dragon Gold", "Movie Night", "fruit Party", "Lucky Sevens", "Blackjack", "Crystal Cube", "Lotus Garden", "Space Quest"),
                AppHost.titles(list(AppHost.next(GameListActivity_.class))));
        row(list(home), 0).performClick();
        assertEquals(Arrays.asList("Popular (3)", "Lucky Sevens", "Space Quest", "Dragon Gold"), AppHost.titles(list(AppHost.next(GameListActivity_.class))));
        // A-Z sorts titles without regard to case, so fruit Party falls between Dragon Gold and
        // Lotus Garden.
        row(list(home), 3).performClick();
        assertEquals(Arrays.asList("A-Z (8)", "Blackjack", "Crystal Cube", "Dragon Gold", "fruit Party", "Lotus Garden", "Lucky Sevens", "Movie Night", "Space Quest"),
                AppHost.titles(list(AppHost.next(GameListActivity_.class))));

        // A category id with no games shows the error view and hides the list.
        GameListActivity_ empty = Robolectric.buildActivity(GameListActivity_.class, GameListActivity_.intent(context).categoryId(99).get()).setup().get();
        AppHost.idle(Duration.ZERO);
        assertEquals(View.VISIBLE, empty.errorView.getVisibility());
        assertEquals(View.GONE, empty.recyclerView.getVisibility());
    }

    @Test
    public void aBannerTapOpensItsGameOrItsLinkOrTellsItCannot() throws Exception {
        MainActivity_ home = home();
        // A /slug/ banner opens the game whose url is that slug, found here as id 12.
        tapBanner(home, "/fruit-party/");
        Intent game = started();
        assertEquals(GameActivity_.class.getName(), game.getComponent().getClassName());
        assertEquals(12, game.getIntExtra("gameId", 0));
        // A full web url opens with ACTION_VIEW.
        tapBanner(home, "http://www.vendor-site.example/promo");
        Intent link = started();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("http://www.vendor-site.example/promo"), link.getData());
        // A slug that matches no game starts nothing and shows the error_open_link toast.
        tapBanner(home, "/retired-game/");
        assertEquals(null, started());
        assertEquals(context.getString(R.string.error_open_link), ShadowToast.getTextOfLatestToast());

        // With the Banner table emptied through the shared helper, a new home screen has no
        // banners, and a tap must start nothing.
        TableUtils.clearTable(OpenHelperManager.getHelper(context, DatabaseHelper.class).getConnectionSource(), Banner.class);
        MainActivity_ noBanners = Robolectric.buildActivity(MainActivity_.class).setup().get();
        AppHost.idle(Duration.ZERO);
        tapBanner(noBanners, "");
        assertEquals(null, started());
    }

    @Test
    public void searchListsAllGamesThenThoseWhoseTitleHoldsTheText() {
        MainActivity_ home = home();
        shadowOf(home).clickMenuItem(R.id.search);
        SearchActivity_ search = AppHost.next(SearchActivity_.class);
        // Nine rows: a Search header that counts eight games, followed by all of them.
        assertEquals(9, AppHost.titles(list(search)).size());
        assertEquals("Search (8)", AppHost.titles(list(search)).get(0));
        // Typed quickly: the second search must still be the one shown, whichever query a free
        // thread would take first.
        List<Runnable> queries = new ArrayList<>();
        // Tasks are only collected here; the loop below runs them last-added first, so the query
        // for c finishes after the one for ck.
        BackgroundExecutor.setExecutor(queries::add);
        ((EditText) search.findViewById(R.id.editText)).setText("c");
        ((EditText) search.findViewById(R.id.editText)).setText("ck");
        while (!queries.isEmpty()) queries.remove(queries.size() - 1).run();
        AppHost.host();
        AppHost.idle(Duration.ZERO);
        // Only titles containing ck remain, even though the query for c finished later.
        assertEquals(Arrays.asList("Search (2)", "Lucky Sevens", "Blackjack"), AppHost.titles(list(search)));
        row(list(search), 2).performClick();
        // Row 2 is the second match, Blackjack, whose id is 51.
        assertEquals(51, AppHost.next(GameInfoActivity_.class).gameId);
        shadowOf(search).clickMenuItem(android.R.id.home);
        assertTrue(search.isFinishing());
    }

    @Test
    public void gameInfoShowsTheGameAndPlaysIt() throws Exception {
        home();
        GameInfoActivity_ info = Robolectric.buildActivity(GameInfoActivity_.class, GameInfoActivity_.intent(context).gameId(11).get()).setup().get();
        AppHost.idle(Duration.ZERO);
        assertEquals("Lucky Sevens", info.textViewTitle.getText().toString());
        assertEquals("Lucky Sevens", info.getSupportActionBar().getTitle());
        List<Integer> stars = new ArrayList<>();
        for (int id : new int[]{R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5}) stars.add(icon(info.ratingView.findViewById(id)));
        // Game 11's rating shows four full stars and a half.
        assertEquals(Arrays.asList(R.drawable.star, R.drawable.star, R.drawable.star, R.drawable.star, R.drawable.star_half), stars);
        // Waits until the preview stops showing the loading drawable; -1 then means the image did
        // not come from a resource.
        AppHost.waitFor(() -> icon(info.imageViewPreview) != R.drawable.bgloading);
        assertEquals(-1, icon(info.imageViewPreview));

        // play opens GameActivity_ for this game, and play2 opens a web address.
        info.findViewById(R.id.play).performClick();
        assertEquals(11, AppHost.next(GameActivity_.class).gameId);
        info.findViewById(R.id.play2).performClick();
        assertEquals(Uri.parse("http://www.vendor-site.example/play/lucky-sevens"), started().getData());

        // An unknown id shows the error view and hides play, and play2 gives the error_open_link2
        // toast.
        GameInfoActivity_ unknown = Robolectric.buildActivity(GameInfoActivity_.class, GameInfoActivity_.intent(context).gameId(999).get()).setup().get();
        AppHost.idle(Duration.ZERO);
        assertEquals(View.VISIBLE, unknown.errorView.getVisibility());
        assertEquals(View.GONE, unknown.play.getVisibility());
        unknown.findViewById(R.id.play2).performClick();
        assertEquals(context.getString(R.string.error_open_link2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratingShowsWholeAndHalfStarsWithinZeroToFive() {
        RatingView rating = new RatingView(context);
        String shown = "";
        // -1 shows no stars, 3.7 shows three full stars and a half, and 9 is capped at five full
        // stars.
        for (float value : new float[]{-1f, 3.7f, 9f}) {
            rating.setRating(value);
            for (int id : new int[]{R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5}) {
                int star = icon(rating.findViewById(id));
                // Each star becomes *, / or . for full, half or other, so a single string shows
                // all three ratings.
                shown += star == R.drawable.star ? "*" : star == R.drawable.star_half ? "/" : ".";
            }
            shown += " ";
        }
        assertEquals("..... ***/. ***** ", shown);
    }

    @Test
    public void playShowsTheGamePageOrLeavesForAnUnknownGame() {
        home();
        GameActivity_ play = Robolectric.buildActivity(GameActivity_.class, GameActivity_.intent(context).gameId(12).get()).setup().get();
        AppHost.idle(Duration.ZERO);
        // The loaded page ends with game 12's slug.
        assertEquals("http://localhost:8765/game/fruit-party", shadowOf((WebView) play.findViewById(R.id.webView)).getLastLoadedUrl());

        // An unknown id takes the error path: a toast, then the screen finishes.
        GameActivity_ unknown = Robolectric.buildActivity(GameActivity_.class, GameActivity_.intent(context).gameId(999).get()).setup().get();
        AppHost.idle(Duration.ZERO);
        assertEquals(context.getString(R.string.error_open_link), ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void theMenuSearchesOrClosesOnHomeListAndInfo() {
        home();
        for (Class<? extends AppCompatActivity> screen : Arrays.asList(MainActivity_.class, GameListActivity_.class, GameInfoActivity_.class)) {
            // One intent carries both categoryId and gameId, so the same builder fits all three
            // screens.
            AppCompatActivity activity = Robolectric.buildActivity(screen, new Intent(context, screen).putExtra("categoryId", 1).putExtra("gameId", 11)).setup().get();
            AppHost.idle(Duration.ZERO);
            shadowOf(activity).clickMenuItem(R.id.search);
            assertEquals(SearchActivity_.class.getName(), started().getComponent().getClassName());
            shadowOf(activity).clickMenuItem(android.R.id.home);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void theHeaderTakesTheShapeOfTheBannerOnScreen() throws Exception {
        home();
        // Only type 0 banners are passed, as the header shows them.
        List<Banner> banners = OpenHelperManager.getHelper(context, DatabaseHelper.class).getDao(Banner.class).queryBuilder().where().eq("type", 0).query();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The last argument is the broadcast action name the header listens on, used below.
        HeaderAdapterImpl adapter = new HeaderAdapterImpl(activity.getSupportFragmentManager(), activity, banners, "header");
        HeaderAdapterImpl.VHHeader header = (HeaderAdapterImpl.VHHeader) adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(header, 0);
        activity.setContentView(header.itemView);
        // The header is measured at width 400, so 150 and 200 mean ratios of 0.375 and 0.5 for the
        // first and second banner.
        AppHost.waitFor(() -> height(header.frameLayout) == 150);
        assertEquals(150, height(header.frameLayout));
        header.viewPager.setCurrentItem(1);
        AppHost.waitFor(() -> height(header.frameLayout) == 200);
        assertEquals(200, height(header.frameLayout));

        RecyclerView list = new RecyclerView(activity);
        // Once the adapter has been set and removed, a broadcast asking for ratio 1 must leave the
        // height at 200, so the header no longer reacts.
        list.setAdapter(adapter);
        list.setAdapter(null);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("header").putExtra("ratio", 1f).putExtra("page", 1));
        AppHost.idle(Duration.ofMillis(3000));
        assertEquals(200, height(header.frameLayout));
        assertEquals(1, header.viewPager.getCurrentItem());
    }

    static int height(View view) {
        // The width is exactly 400 and the height unspecified, so the height comes only from the
        // view's own rule.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }
}
