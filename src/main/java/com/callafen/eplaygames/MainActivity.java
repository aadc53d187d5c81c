/*
 * Builds the home screen: afterViews sets up the pulsing lights, the flip page effect, the toolbar
 * and a two-column grid, then calls load, which shows the progress view and starts backgroundLoad.
 * backgroundLoad reads banners of type 0 and all categories through ORMLite, adds built-in
 * entries, sorts them and sets icons. On success it hands off to afterLoad on the UI thread, which
 * binds the category grid and banner pager, wires the arrows and touch handling, and starts a
 * 3-second auto-advance loop; any exception goes to errorLoad instead. The fields banners, menu
 * and runnable link these steps with the listeners and onDestroy.
 */
package com.callafen.eplaygames;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.ToxicBakery.viewpager.transforms.FlipHorizontalTransformer;
import com.j256.ormlite.dao.Dao;
import com.callafen.bystep.src.commonviews.view.ErrorView;
import com.callafen.bystep.src.sync.database.DatabaseHelper;
import com.callafen.eplaygames.adapter.HeaderAdapterImpl;
import com.callafen.eplaygames.adapter.MainAdapter;
import com.callafen.eplaygames.adapter.MainPagerAdapter;
import com.callafen.eplaygames.model.Banner;
import com.callafen.eplaygames.model.Category;
import com.callafen.eplaygames.model.Game;
import com.callafen.eplaygames.util.MarginDecoration;
import com.callafen.eplaygames.util.Tools;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_main)
public class MainActivity extends AppCompatActivity {
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    Toolbar toolbar;
    @ViewById
    ViewPager pager;
    @ViewById
    CollapsingToolbarLayout collapsingToolbarLayout;
    @ViewById
    View lights, pagerView, progressaBar, pagerLeft, pagerRight;
    @ViewById
    ErrorView errorView;

    @OrmLiteDao(helper = DatabaseHelper.class, model = Banner.class)
    Dao<Banner, Long> bannerDao;
    @OrmLiteDao(helper = DatabaseHelper.class, model = Category.class)
    Dao<Category, Long> categoryDao;
    @OrmLiteDao(helper = DatabaseHelper.class, model = Game.class)
    Dao<Game, Long> gameDao;

    /**
     * Created once in afterLoad; the loop reposts itself, the touch listener removes and reposts
     * it, and onDestroy removes it.
     */
    Runnable runnable;
    GridLayoutManager gridLayoutManager;
    MainPagerAdapter pagerAdapter;

    List<Banner> banners;
    List<Category> menu;

    /**
     * Set on ACTION_DOWN and compared on ACTION_UP so that a press of 500 ms or less counts as a
     * tap on the banner.
     */
    long timeTouchStart = 0L;

    @AfterViews
    void afterViews() {
        //lights
        Animation lightsAnimation = AnimationUtils.loadAnimation(this, R.anim.lights_alpha);
        lights.startAnimation(lightsAnimation);

        //horizontal anims
        pager.setPageTransformer(true, new FlipHorizontalTransformer());

        //toolbar
        setSupportActionBar(toolbar);
        // setSupportActionBar just installed the toolbar, so the action bar is non-null here.
        getSupportActionBar().setLogo(R.drawable.logo_toolbar);

        //recyclerview
        gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        load();
    }

    @UiThread
    void load() {
        // Runs on the UI thread, so it can be called from any thread; the progress view is shown
        // before the background query starts.
        progressaBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        backgroundLoad();
    }

    @Background
    void backgroundLoad() {
        try {
            // Only banners whose type column equals 0 are shown in the pager.
            banners = bannerDao.queryBuilder().where().eq("type", 0).query();
            menu = categoryDao.queryForAll();
            // A null result or an empty category table is turned into an exception so the catch
            // path shows the error view; an empty banner list is allowed through.
            if (banners == null) throw new Exception();
            if (menu == null) throw new Exception();
            if (menu.size() == 0) throw new Exception();
            // Banner order is random on each load.
            Collections.shuffle(banners);

            // The built-in entries are added after the size check, so a table with no categories
            // still fails rather than showing only these three.
            menu.add(getNewestCategory());
            menu.add(getPopularCategory());
            menu.add(getAlphabeticalCategory());
            // Popular sorts first, Newest second, and the rest by case-insensitive name, including
            // Alphabetical. For example, [Table, Popular, Asia, Newest] becomes [Popular, Newest,
            // Asia, Table]. If a name is null, the exception is caught and the pair compares as
            // equal.
            Collections.sort(menu, new Comparator<Category>() {
                @Override
                public int compare(Category lhs, Category rhs) {
                    int mode = -1;
                    try {
                        if (lhs.getId() == Tools.MENU_POPULAR) return -1;
                        if (rhs.getId() == Tools.MENU_POPULAR) return 1;

                        if (lhs.getId() == Tools.MENU_NEWEST) return -1;
                        if (rhs.getId() == Tools.MENU_NEWEST) return 1;

                        mode = lhs.getName().compareToIgnoreCase(rhs.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                        mode = 0;
                    }
                    return mode;
                }
            });
            // Maps known ids to icons and skips null entries and null names. Ids not matched keep
            // their existing icon, such as Alphabetical's ic_alfabet. Popular's ic_favourite from
            // getPopularCategory is replaced with ic_popular here.
            for (Category cat : menu) {
                if (cat != null)
                    if (cat.getName() != null) {
                        if (cat.getId() == Tools.MENU_CLASSIC_SLOTS) {
                            cat.setIcon(R.drawable.ic_clasic);
                        } else if (cat.getId() == Tools.MENU_ASIA_SLOTS) {
                            cat.setIcon(R.drawable.ic_asia_slots);
                        } else if (cat.getId() == Tools.MENU_POPULAR) {
                            cat.setIcon(R.drawable.ic_popular);
                        } else if (cat.getId() == Tools.MENU_NEWEST) {
                            cat.setIcon(R.drawable.ic_new);
                        } else if (cat.getId() == Tools.MENU_3D_SLOTS) {
                            cat.setIcon(R.drawable.ic_3d);
                        } else if (cat.getId() == Tools.MENU_VIDEO_SLOTS) {
                            cat.setIcon(R.drawable.ic_movie);
                        } else if (cat.getId() == Tools.MENU_TABLE_SLOTS) {
                            cat.setIcon(R.drawable.ic_table_games);
                        }
                    }
            }
            // Posted to the UI thread; an exception thrown before this line leads to errorLoad
            // instead.
            afterLoad();
        } catch (Exception e) {
            e.printStackTrace();
            errorLoad();
        }
    }

    @UiThread
    void afterLoad() {
        recyclerView.addItemDecoration(new MarginDecoration(this, false, 2, menu.size()));
        // The item at index menu.size(), one past the last category, spans both columns; with 10
        // categories, position 10 fills a whole row while positions 0 to 9 take one column each.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == menu.size() ? 2 : 1;
            }
        });
        recyclerView.setAdapter(new MainAdapter(getSupportFragmentManager(), this, null, menu, new HeaderAdapterImpl.ItemClickListener() {
            @Override
            public void onClick(int position) {
                // The position indexes the sorted menu directly, and the category's name, icon and
                // id are passed to the game list screen.
                Category item = menu.get(position);
                GameListActivity_.intent(MainActivity.this).title(item.getName()).icon(item.getIcon()).categoryId(item.getId()).start();
            }
        }, "mainAdapter"));

        // Built from the same shuffled list that the tap handler indexes by the current page.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this, banners, null);
        pager.setAdapter(pagerAdapter);
        pagerLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });
        pagerRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });
        // Any event other than up or cancel enlarges the pager to 1.1×, and up or cancel shrinks
        // it back. ACTION_DOWN records the time, stops auto-advance and returns true so the later
        // events of the gesture arrive here; all other events return false.
        pagerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    pager.animate().scaleX(1).scaleY(1).setDuration(100).start();
                }else{
                    pager.animate().scaleY(1.1f).scaleX(1.1f).setDuration(100).start();
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    timeTouchStart = System.currentTimeMillis();
                    pager.removeCallbacks(runnable);
                } else {
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        // a short tap opens the current banner, when there is one
                        if (event.getAction() == MotionEvent.ACTION_UP && !banners.isEmpty() && System.currentTimeMillis() - timeTouchStart <= 500) {
                            Banner currentBanner = banners.get(pager.getCurrentItem());
                            try {
                                // A URL starting with "/" is an in-app game: every slash is
                                // stripped, so "/foo/" becomes "foo", and the result is matched
                                // against the game's url column. If no game matches, the null
                                // dereference is caught and the toast is shown. Any other URL goes
                                // to ACTION_VIEW, and a failure to start it is also caught.
                                if (currentBanner.getUrl().startsWith("/")) {
                                    String url = currentBanner.getUrl().replaceAll("/", "");
                                    Game game = gameDao.queryBuilder().where().eq("url", url).queryForFirst();
                                    GameActivity_.intent(MainActivity.this).gameId(game.getId()).start();
                                } else {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(currentBanner.getUrl())));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(MainActivity.this, R.string.error_open_link, Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Auto-advance resumes 3 s after release or cancel.
                        pager.postDelayed(runnable, 3000);
                    }
                    return false;
                }
                return true;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The arrows hide at the ends: left on the first page, and right on the last page
                // or when there are no banners.
                pagerLeft.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                pagerRight.setVisibility(pagerAdapter.getCount() == 0 || position == (pagerAdapter.getCount() - 1) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Sets the arrows' first state, since onPageSelected has not fired for the first page.
        pagerLeft.setVisibility(pager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
        pagerRight.setVisibility(pagerAdapter.getCount() != 0 && (pager.getCurrentItem() != (pagerAdapter.getCount() - 1)) ? View.VISIBLE : View.GONE);

        // The null check keeps a second loop from starting if afterLoad runs again.
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (pager != null) {
                            // Wraps to the start after the last page; with 4 banners, page 3 goes
                            // back to page 0.
                            if ((pager.getCurrentItem() + 1) < pagerAdapter.getCount()) {
                                pager.setCurrentItem(pager.getCurrentItem() + 1);
                            } else pager.setCurrentItem(0);
                        }
                        // Reposts itself, so it keeps ticking every 3000 ms until removed; with no
                        // pager, it only reposts.
                        pager.postDelayed(this, 3000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            pager.postDelayed(runnable, 3000);
        }

        progressaBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the banner auto-advance loop with the screen.
        pager.removeCallbacks(runnable);
    }

    @UiThread
    void errorLoad() {
        // Shows the no-content message and hides the grid and progress view.
        errorView.setError(getString(R.string.error_no_content));
        recyclerView.setVisibility(View.GONE);
        progressaBar.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Carries no icon; backgroundLoad's icon loop gives it ic_new.
     */
    Category getNewestCategory() {
        Category category = new Category();
        category.setId(Tools.MENU_NEWEST);
        category.setName(getString(R.string.newest));
        return category;
    }

    /**
     * The icon set here is replaced by ic_popular in backgroundLoad.
     */
    Category getPopularCategory() {
        Category category = new Category();
        category.setId(Tools.MENU_POPULAR);
        category.setName(getString(R.string.popular));
        category.setIcon(R.drawable.ic_favourite);
        return category;
    }

    Category getAlphabeticalCategory() {
        Category category = new Category();
        category.setId(Tools.MENU_ALPHABETICAL);
        category.setName(getString(R.string.alphabetical));
        category.setIcon(R.drawable.ic_alfabet);
        return category;
    }

    Category getFavouriteCategory() {
        Category category = new Category();
        category.setId(Tools.MENU_FAVOURITE);
        category.setName(getString(R.string.favourite));
        category.setIcon(R.drawable.ic_favourite);
        return category;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item opens the search screen; any other item closes this activity.
        if (item.getItemId() == R.id.search) {
            SearchActivity_.intent(this).start();
        } else {
            finish();
        }
        return super.onOptionsItemSelected(item);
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
