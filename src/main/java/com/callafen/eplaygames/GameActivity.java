/*
 * Once the views are bound, the game is looked up off the main thread by its id extra, and the
 * outcome is handed back to the UI thread. There the page is either loaded into the WebView, or a
 * short message is shown and the screen closes. A missing row and a failed query end the same way.
 */
package com.callafen.eplaygames;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.callafen.bystep.src.sync.database.DatabaseHelper;
import com.callafen.eplaygames.model.Game;
import com.j256.ormlite.dao.Dao;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Plays one game: reads it by gameId and shows its page, built from the game's url, in a WebView.
 */
@EActivity(R.layout.activity_game)
public class GameActivity extends AppCompatActivity {
    @ViewById
    WebView webView;

    @Extra
    int gameId;

    @OrmLiteDao(helper = DatabaseHelper.class, model = Game.class)
    Dao<Game, Long> gameDao;

    @AfterViews
    void afterViews() {
        backgroundLoad();
    }

    @Background
    void backgroundLoad() {
        try {
            // Filters on the id column rather than the DAO key and takes the first match;
            // queryForFirst gives null when nothing matches.
            Game game = gameDao.queryBuilder().where().eq("id", gameId).queryForFirst();
            if (game == null) {
                // Turning a missing game into an exception sends it down the same error path as a
                // failed query.
                throw new Exception();
            }
            afterLoad(game);
        } catch (Exception e) {
            e.printStackTrace();
            errorLoad();
        }
    }

    @UiThread
    void afterLoad(Game game) {
        // The string resource is a format whose placeholder takes the game's url; ScreensTest
        // expects the page for game 12 to end with that game's slug.
        webView.loadUrl(getString(R.string.game_url, game.getUrl()));
    }

    @UiThread
    void errorLoad() {
        Toast.makeText(this, R.string.error_open_link, Toast.LENGTH_SHORT).show();
        finish();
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
