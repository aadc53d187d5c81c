/*
 * Shows one game's details, looked up by the gameId extra in the local ORMLite database.
 * afterViews sets up the toolbar and the press animation, then load shows the progress bar and
 * calls backgroundLoad. backgroundLoad queries on a worker thread and posts either afterLoad or
 * errorLoad back to the UI thread. The game field is written by backgroundLoad and read by
 * afterLoad and play2, so play2 needs a completed load. play opens the in-app game screen, while
 * play2 hands the game's lead URL to an ACTION_VIEW intent.
 */
package com.callafen.eplaygames;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.callafen.bystep.src.commonviews.view.ErrorView;
import com.callafen.bystep.src.sync.database.DatabaseHelper;
import com.callafen.eplaygames.model.Game;
import com.callafen.eplaygames.util.RatingView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_game_info)
public class GameInfoActivity extends AppCompatActivity {
    @ViewById
    Toolbar toolbar;

    @ViewById
    View play, progressBar;

    @ViewById
    ImageView imageViewPreview;

    @ViewById
    TextView textViewTitle;

    @ViewById
    RatingView ratingView;

    @ViewById
    ErrorView errorView;

    /**
     * Game id taken from the launching intent; it stays 0 when the extra is absent.
     */
    @Extra
    int gameId;

    /**
     * The DAO is keyed by Long while gameId is an int, so backgroundLoad matches the id column
     * with a where clause instead of queryForId.
     */
    @OrmLiteDao(helper = DatabaseHelper.class, model = Game.class)
    Dao<Game, Long> gameDao;
    /**
     * Null until backgroundLoad finds the row; it is written on the worker thread and read on the
     * UI thread.
     */
    Game game;

    ImageLoader imageLoader = ImageLoader.getInstance();
    AlertDialog alertDialog;

    @Click
    void play() {
        GameActivity_.intent(this).gameId(gameId).start();
    }
    @Click
    void play2() {
        Intent browserIntent;
        // Any failure is caught and reported with a short toast instead of crashing, for example
        // when no installed app handles the URI or when game is still null.
        try {
            Log.d("leadUrl", "lead: " + game.getLeadUrl());
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(game.getLeadUrl()));
            startActivity(browserIntent);
        } catch (final Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.error_open_link2, Toast.LENGTH_SHORT).show();
        }
    }
    @AfterViews
    void afterViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setLogo(R.drawable.logo_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Shrinks the button while pressed and restores it on release or cancel
        View.OnTouchListener scaleDownTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent motionEvent) {
                // Returning false leaves the event unconsumed, so the @Click handler on the same
                // view still fires after the animation.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                } else {
                    view.animate().scaleY(.9f).scaleX(.9f).setDuration(100).start();
                }
                return false;
            }
        };
        // Only the play button gets the press animation.
        play.setOnTouchListener(scaleDownTouchListener);
        load();
    }

    @UiThread
    void load() {
        progressBar.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        play.setVisibility(View.GONE);
        backgroundLoad();
    }

    @Background
    void backgroundLoad() {
        try {
            // queryForFirst returns null when no row matches; that case is turned into an
            // exception below so it shares the error path with database failures.
            game = gameDao.queryBuilder().where().eq("id", gameId).queryForFirst();

            if (game == null) {
                throw new Exception();
            }

            // The @UiThread call posts to the main thread and returns at once.
            afterLoad();
        } catch (Exception e) {
            e.printStackTrace();
            errorLoad();
        }
    }

    @UiThread
    void afterLoad() {
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        play.setVisibility(View.VISIBLE);

        textViewTitle.setText(game.getTitle());
        ratingView.setRating(game.getRate());
        getSupportActionBar().setTitle(game.getTitle());

        // Loads the game's original image URL with the App-wide default options, so the loading
        // and failure placeholders apply here.
        imageLoader.displayImage(game.getOriginal(),imageViewPreview);
    }

    @UiThread
    void errorLoad() {
        errorView.setError(getString(R.string.error_no_content));
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        play.setVisibility(View.GONE);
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
