/*
 * Lists games in a four-column grid for the category or special menu given by the categoryId
 * extra. afterViews sets up the toolbar and grid, and load switches the screen to its progress
 * state. backgroundLoad then picks a query by categoryId on a worker thread and posts afterLoad to
 * bind the adapter, or errorLoad to show the error view. The games list is filled on the worker
 * thread and read afterwards on the UI thread by afterLoad and the item click callback. Tapping an
 * item opens GameInfoActivity for that game.
 */
package com.callafen.eplaygames;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.j256.ormlite.dao.Dao;
import com.callafen.bystep.src.commonviews.view.ErrorView;
import com.callafen.bystep.src.sync.database.DatabaseHelper;
import com.callafen.eplaygames.adapter.GameAdapter;
import com.callafen.eplaygames.adapter.HeaderAdapterImpl;
import com.callafen.eplaygames.model.Game;
import com.callafen.eplaygames.util.MarginDecoration;
import com.callafen.eplaygames.util.Tools;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_gamelist)
public class GameListActivity extends AppCompatActivity {

    /**
     * categoryId is either one of the Tools menu constants or a plain category id; title and icon
     * are passed through to the adapter unchanged.
     */
    @Extra
    int categoryId, icon;

    @Extra
    String title;

    @ViewById
    Toolbar toolbar;

    @ViewById
    View progressaBar;

    @ViewById
    ErrorView errorView;

    @ViewById
    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;

    @OrmLiteDao(helper = DatabaseHelper.class, model = Game.class)
    Dao<Game, Long> gameDao;
    List<Game> games;

    @AfterViews
    void afterViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setLogo(R.drawable.logo_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager = new GridLayoutManager(this, 4));
        // The header item spans the whole row
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 spans all 4 columns and every other position takes 1, so positions 1
                // to 4 share the next row and positions 5 to 8 the one after.
                if(position==0){
                    return 4;
                }
                return 1;
            }
        });

        load();
    }

    @UiThread
    void load() {
        recyclerView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        progressaBar.setVisibility(View.VISIBLE);
        backgroundLoad();
    }

    @Background
    void backgroundLoad() {
        try {
            // The special menu ids are checked before the plain category query, so a category id
            // equal to one of those constants gets the special query.
            if (categoryId == Tools.MENU_NEWEST) {
                // Newest: at most 50 rows ordered by date, latest first (ascending is false).
                games = gameDao.queryBuilder().orderBy("date",false)
                        .limit(50L)
                        .query();
            }
            else if (categoryId == Tools.MENU_POPULAR) {
                // Popular: rows whose popular column equals 1, in database order.
                games = gameDao.queryBuilder().where().eq("popular",1).query();
            }
            else if (categoryId == Tools.MENU_ALPHABETICAL) {
                games = gameDao.queryForAll();
            }
            else {
                games = gameDao.queryBuilder().where().eq("category", categoryId).query();
            }

            // An empty result is treated like a failure, so the error view appears instead of an
            // empty grid.
            if (games == null || games.size() == 0) {
                throw new Exception();
            }
            // Only the alphabetical menu is sorted here, ignoring case. A null title sorts first.
            if(categoryId == Tools.MENU_ALPHABETICAL) Collections.sort(games, new Comparator<Game>() {
                @Override
                public int compare(Game lhs, Game rhs) {
                    // res stays 0, meaning equal, if the comparison below throws.
                    int res=0;
                    try {
                     // Nulls are checked before compareToIgnoreCase. For example, (null, "Abc")
                     // gives -1, and ("abc", "ABD") gives a negative value.
                     res=lhs.getTitle() == null ? (rhs.getTitle() == null ? 0 : -1) : rhs.getTitle() == null ? 1 : lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    return res;
                }
            });
            afterLoad();
        } catch (Exception e) {
            e.printStackTrace();
            errorLoad();
        }
    }

    @UiThread
    void afterLoad() {
        // Runs on the main thread once backgroundLoad has filled games.
        recyclerView.addItemDecoration(new MarginDecoration(this,false,3,games.size()));
        recyclerView.setAdapter(new GameAdapter(title,icon,getSupportFragmentManager(),this, games,new HeaderAdapterImpl.ItemClickListener() {
            @Override
            public void onClick(int position) {
                // The position from the listener indexes games directly.
                Game game=games.get(position);
                // Passes the tapped game's id as the gameId extra that GameInfoActivity queries
                // by.
                GameInfoActivity_.intent(GameListActivity.this).gameId(game.getId()).start();
            }
        }));
        // The grid is made visible only after its adapter is set, so it never shows empty while
        // loading.
        recyclerView.setVisibility(View.VISIBLE);
        progressaBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    @UiThread
    void errorLoad() {
        errorView.setError(getString(R.string.error_no_content));
        recyclerView.setVisibility(View.GONE);
        progressaBar.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than search, including the home-as-up arrow, closes this activity.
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
