/*
 * Shows a splash screen while a LoadingService run fetches categories, banners and games for the
 * app language, then moves on to MainActivity. Progress and state arrive as local broadcasts,
 * whose receivers are registered in onCreate and removed in onDestroy. Each update stores the
 * progress or text and redraws the status through setStatus. On the FINISH state the language
 * preference is saved, and start is called, delayed if needed so the splash stays up at least
 * minTimeShow milliseconds. start guards itself with startcalled, so MainActivity is launched at
 * most once.
 */
package com.callafen.eplaygames;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callafen.bystep.src.sync.builder.Api;
import com.callafen.bystep.src.sync.model.ApiProperty;
import com.callafen.bystep.src.sync.service.LoadingService;
import com.callafen.bystep.src.sync.service.LoadingService_;
import com.callafen.bystep.src.sync.utils.AppSharedPreferences_;
import com.callafen.eplaygames.model.Banner;
import com.callafen.eplaygames.model.Category;
import com.callafen.eplaygames.model.Game;
import com.callafen.eplaygames.util.AppPreferences_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_loader)
public class LoaderActivtiy extends AppCompatActivity {
    @ViewById
    TextView textViewProgress;

    @ViewById
    ImageView splash;

    @ViewById
    ProgressBar progressBar;

    /**
     * Last percentage received, shown as text and on the progress bar.
     */
    int progress = 0;
    /**
     * Optional status line from the service; while null only the percentage is shown, and it keeps
     * its last value when a state broadcast carries no text extra.
     */
    String text = null;
    /**
     * Minimum splash time in milliseconds, counted from startTime.
     */
    long minTimeShow = 5500;
    Long startTime = 0L;

    BroadcastReceiver onProgressChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A broadcast without a progress extra resets progress to 0.
                progress = intent.getIntExtra("progress", 0);
                setStatus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    BroadcastReceiver onStateChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String state = intent.getStringExtra("state");

                if (intent.hasExtra("text")) {
                    text = intent.getStringExtra("text");
                }

                setStatus();

                // A broadcast without a state extra leaves state null; the resulting exception is
                // caught below, so only the status update takes effect.
                if (state.equals(LoadingService.LoadingState.FINISH.toString())) {
                    // Saving the current language lets the next launch's check in afterViews pass,
                    // so the stored version is kept.
                    appPreferences.edit().language().put(getString(R.string.app_lang)).apply();
                    // Keep the splash on screen for at least minTimeShow
                    Long differ = System.currentTimeMillis() - startTime;
                    // A negative difference, as when the system clock moves back, is made
                    // positive.
                    if (differ < 0) {
                        differ = differ * -1;
                    }
                    Log.d("differ","differ: "+differ);
                    // Example: finishing 2000 ms after startTime posts start after 5500 - 2000 =
                    // 3500 ms, while finishing after 6000 ms calls start at once.
                    if (differ < minTimeShow) {
                        // The Handler binds to the calling thread's looper; LocalBroadcastManager
                        // delivers on the main thread, so the delayed start runs there.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                start();
                            }
                        },minTimeShow-differ);
                    }else{
                        start();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };
    @Pref
    AppPreferences_ appPreferences;
    @Pref
    AppSharedPreferences_ loaderPreferences;

    boolean startcalled = false;

    /**
     * startcalled means a second FINISH broadcast, or a delayed post racing an immediate call,
     * cannot open MainActivity twice.
     */
    void start() {
        if (!startcalled) {
            startcalled = true;
            MainActivity_.intent(this).start();
            finish();
        }
    }


    @AfterViews
    void afterViews() {
        // The splash fades in from transparent over 1500 ms.
        splash.setAlpha(0f);
        splash.animate().alpha(1f).setDuration(1500).start();
        // When the saved language is missing or differs from the app's language, the stored
        // version preference is cleared before the loading service starts.
        if (appPreferences.language().get() == null
                || !appPreferences.language().get().equals(getString(R.string.app_lang))) {
            loaderPreferences.edit().version().put(null).apply();
        }
        // startTime is set just before the service starts, so minTimeShow counts from here.
        startTime = System.currentTimeMillis();
        setStatus();
        // Three API calls are queued, each with a lang property set to the app language, and the
        // built result is passed to LoadingService_.start.
        Api.ApiBuilder builder = new Api.ApiBuilder();
        builder.
                addApi("getCategories", Category.class).
                setProperties(new ApiProperty("lang", getString(R.string.app_lang)));
        builder.
                addApi("getBanners", Banner.class).
                setProperties(new ApiProperty("lang", getString(R.string.app_lang)));
        builder.
                addApi("getGames", Game.class).
                setProperties(new ApiProperty("lang", getString(R.string.app_lang)));
        LoadingService_.start(this, builder.build());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here precedes afterViews, which starts the service, so early broadcasts are
        // not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(onProgressChanged, new IntentFilter(LoadingService.BROADCAST_LOADING_PROGRESS));
        LocalBroadcastManager.getInstance(this).registerReceiver(onStateChanged, new IntentFilter(LoadingService.BROADCAST_LOADING_STATE));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onProgressChanged);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onStateChanged);
    }

    void setStatus() {
        // Example: progress 40 with text "Games" shows "40%" with "Games" on the next line.
        String textToShow = progress + "%";
        if (text != null) {
            textToShow += "\n" + text;
        }
        textViewProgress.setText(textToShow);
        progressBar.setProgress(progress);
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
