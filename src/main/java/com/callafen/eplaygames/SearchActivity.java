/*
 * Searches games by title. afterViews sets up a four-column grid and runs filter with empty text
 * to list every game, and each edit to the text field calls filter again. filter runs on a serial
 * background queue: it hides the list through filterStart, queries ORMLite and passes the result
 * to afterLoad, or calls errorLoad on an exception. afterLoad stores the list in items, swaps the
 * margin decoration and installs a new GameAdapter. onClick indexes the stored items to open a
 * game's info screen.
 */
package com.callafen.eplaygames;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.callafen.bystep.src.sync.database.DatabaseHelper;
import com.callafen.eplaygames.adapter.GameAdapter;
import com.callafen.eplaygames.adapter.HeaderAdapterImpl;
import com.callafen.eplaygames.model.Game;
import com.callafen.eplaygames.util.MarginDecoration;

import java.util.List;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_search)
public class SearchActivity extends AppCompatActivity implements HeaderAdapterImpl.ItemClickListener {
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    Toolbar toolbar;
    @ViewById
    EditText editText;
    @OrmLiteDao(helper = DatabaseHelper.class, model = Game.class)
    Dao<Game, Long> gameDao;
    @ViewById
    View progressBar;

    /**
     * Replaced on every search result, together with items and marginDecoration.
     */
    GameAdapter adapter;
    GridLayoutManager gridLayoutManager;
    List<Game> items;
    MarginDecoration marginDecoration;

    @AfterViews
    void afterViews() {
        //toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setLogo(R.drawable.logo_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView.setHasFixedSize(true);
        // Position 0 takes all four columns and every other position takes one, so items after the
        // first row sit four to a row.
        recyclerView.setLayoutManager(gridLayoutManager = new GridLayoutManager(this, 4));
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? 4 : 1;
            }
        });
        // The soft keyboard is shown on entry, so typing can start at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // An empty text lists every game.
        filter("");
    }

    /**
     * Each edit queues a new background query.
     */
    @AfterTextChange(R.id.editText)
    void afterTextChangedOnEditText(Editable text, TextView editText) {
        Log.d("EditText", "EditText: " + text.toString());
        if(text==null){
            filter("");
        }else{
            filter(text.toString());
        }
    }

    @Background(serial = "filter")
    void filter(String text) {
        filterStart();
        try {
            List<Game> items;
            // A null or empty text lists every game.
            if (text == null || text.length() == 0) {
                items = gameDao.queryForAll();
            } else {
                // The text is wrapped in % for a substring match on the title column; for example,
                // "ace" matches "Space". A % or _ typed by the user acts as a LIKE wildcard.
                items = gameDao.queryBuilder().where().like("title", "%" + text + "%").query();
            }
            // Searches run one at a time, in the order typed; afterLoad keeps the list it shows,
            // which onClick indexes.
            afterLoad(items);
        } catch (Exception e) {
            e.printStackTrace();
            errorLoad();
        }
    }

    @UiThread
    void filterStart() {
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @UiThread
    void afterLoad(List<Game> items) {
        this.items = items;
        // The previous decoration is removed first so that offsets do not stack up over repeated
        // searches.
        if (marginDecoration != null) recyclerView.removeItemDecoration(marginDecoration);
        recyclerView.addItemDecoration(marginDecoration = new MarginDecoration(this, false, 3, items.size()));
        adapter = new GameAdapter(getString(R.string.search), R.drawable.logo_small, getSupportFragmentManager(), this, items, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @UiThread
    void errorLoad() {
        // Hides the list and leaves the progress view showing.
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * position is used as an index into the items list on screen.
     */
    @Override
    public void onClick(int position) {
        Game item = items.get(position);
        GameInfoActivity_.intent(this).gameId(item.getId()).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow enabled in afterViews, closes the screen.
        finish();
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
