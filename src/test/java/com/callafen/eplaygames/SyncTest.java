/*
 * Runs the app's start-up sync end to end under Robolectric. Each test copies the data file into a
 * temporary folder and serves it through a local ApiServer, which rereads the file on every
 * request. It then starts the splash activity and lets AppHost run the loading service that the
 * splash asked for. Finally it checks database row counts, stored preferences, the splash text and
 * which activity was opened. Editing the copy between starts changes what the next sync receives.
 */
package com.callafen.eplaygames;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.callafen.bystep.src.sync.builder.Api;
import com.callafen.bystep.src.sync.database.DatabaseHelper;
import com.callafen.bystep.src.sync.model.ApiProperty;
import com.callafen.bystep.src.sync.service.LoadingService;
import com.callafen.bystep.src.sync.service.LoadingService_;
import com.callafen.bystep.src.sync.utils.AppSharedPreferences_;
import com.callafen.eplaygames.model.Banner;
import com.callafen.eplaygames.model.Category;
import com.callafen.eplaygames.model.Game;
import com.callafen.eplaygames.util.AppPreferences_;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.ApiServer;
import stubs.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sync on start and Api.ApiBuilder, through LoaderActivtiy and LoadingService_ as the app
 * joins them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    File data;
    ApiServer server;
    /**
     * The one Application of the Robolectric run, used for the database helper, preferences,
     * strings and started intents.
     */
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Must run before any activity starts, so the app's background work is queued on the main
        // looper and finishes when the test idles it.
        AppHost.host();
        data = folder.newFile("data.json");
        // newFile has already created an empty file, so the copy needs REPLACE_EXISTING; edits
        // then touch only this copy.
        Files.copy(Paths.get("stubs/data/data.json"), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        server = new ApiServer(data);
    }

    @After
    public void tearDown() {
        // Some tests stop the server themselves and set the field to null, so it is stopped at
        // most once here.
        if (server != null) server.stop();
        // Clears the static database helper and image loader, which would otherwise carry into the
        // next test.
        AppHost.release();
    }

    /**
     * Replaces every occurrence of from; if from is absent the file stays unchanged and nothing
     * fails, so a mistyped edit shows up only as a wrong assertion later.
     */
    void edit(String from, String to) throws Exception {
        String text = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        Files.write(data.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    LoaderActivtiy_ start() {
        // setup() takes the splash through create, start and resume, which records a service
        // start; sync() then builds and runs that service.
        LoaderActivtiy_ splash = Robolectric.buildActivity(LoaderActivtiy_.class).setup().get();
        AppHost.sync();
        return splash;
    }

    /**
     * getHelper and releaseHelper are paired in finally, so an exception from getDao or countOf
     * still leaves the helper's use count balanced.
     */
    long count(Class<?> model) throws Exception {
        try {
            return OpenHelperManager.getHelper(context, DatabaseHelper.class).getDao(model).countOf();
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    @Test
    public void firstStartDownloadsEverythingAndOpensHomeAfterTheSplashTime() throws Exception {
        LoaderActivtiy_ splash = start();

        assertEquals("100%", AppHost.text(splash, R.id.textViewProgress));
        // The server returns only rows whose lang matches the request, so these counts are the
        // data file's "en" rows.
        assertEquals(5, count(Category.class));
        assertEquals(4, count(Banner.class));
        assertEquals(8, count(Game.class));
        assertEquals("1", new AppSharedPreferences_(context).version().get());
        assertEquals("1.0", new AppSharedPreferences_(context).lastInAppVersion().get());
        assertEquals("en", new AppPreferences_(context).language().get());

        // Idles to 1 ms short of startTime + 5500. For example, with startTime 1000 and a clock at
        // 1200, it idles 5299 ms to reach 6499, and no activity has started yet; the single extra
        // millisecond reaches 6500 and opens home.
        AppHost.idle(Duration.ofMillis(splash.startTime + 5499 - ShadowSystem.currentTimeMillis()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        AppHost.idle(Duration.ofMillis(1));
        MainActivity_ home = AppHost.next(MainActivity_.class);
        assertEquals(9, AppHost.titles((RecyclerView) home.findViewById(R.id.recyclerView)).size());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void onlyANewVersionDownloadsAgain() throws Exception {
        start();
        // Changes a row and removes a category without touching the version, so the next start
        // must keep the stored data as it is.
        edit("\"id\": 51,", "\"id\": 52,");
        edit("{\"id\": 5, \"name\": \"Table Games\", \"lang\": \"en\"},", "");

        start();
        assertEquals(5, count(Category.class));
        // A third start with an unchanged version still reaches 100%.
        assertEquals("100%", AppHost.text(start(), R.id.textViewProgress));

        // Only after the version changes does a start download again, replacing the categories
        // with the four that remain.
        edit("\"version\": \"1\"", "\"version\": \"2\"");
        start();
        assertEquals(4, count(Category.class));
        assertEquals("2", new AppSharedPreferences_(context).version().get());
    }

    @Test
    public void serverDownFinishesOnLocalDataUnlessTheStoredVersionWasCleared() throws Exception {
        // With the server down on the very first start there is nothing stored, so home opens with
        // the error view and error_no_content.
        server.stop();
        server = null;
        start();
        AppHost.idle(Duration.ofMillis(5500));
        MainActivity_ home = AppHost.next(MainActivity_.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.errorView).getVisibility());
        assertEquals(context.getString(R.string.error_no_content), AppHost.text(home, R.id.textViewError));

        // One start with the server up stores the data; the start after it, with the server down
        // again, fills home from the database.
        server = new ApiServer(data);
        start();
        AppHost.idle(Duration.ofMillis(5500));
        AppHost.next(MainActivity_.class);
        server.stop();
        server = null;
        start();
        AppHost.idle(Duration.ofMillis(5500));
        home = AppHost.next(MainActivity_.class);
        assertEquals(9, AppHost.titles((RecyclerView) home.findViewById(R.id.recyclerView)).size());

        // After the language is set to pl, a start with the server down stays at 0%, shows
        // error_no_version, opens nothing and keeps the splash open.
        new AppPreferences_(context).edit().language().put("pl").apply();
        LoaderActivtiy_ splash = start();
        AppHost.idle(Duration.ofMillis(5500));
        assertEquals("0%\n" + context.getString(R.string.error_no_version), AppHost.text(splash, R.id.textViewProgress));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void anErrorAnswerEndsInError() throws Exception {
        // Renaming the key makes the server answer getGames with an error object instead of rows.
        edit("\"getGames\"", "\"retiredGames\"");
        LoaderActivtiy_ splash = start();
        AppHost.idle(Duration.ofMillis(5500));
        // The second line of the progress text holds the error message; this index throws if the
        // text has only one line.
        assertEquals("Unknown method getGames", AppHost.text(splash, R.id.textViewProgress).split("\n")[1]);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // The failed sync leaves the stored version empty, so the next start will download again.
        assertEquals("", new AppSharedPreferences_(context).version().get());
    }

    @Test
    public void apiBuilderSendsOneRequestPerValueAndOpensTheStartActivity() throws Exception {
        Api.ApiBuilder builder = new Api.ApiBuilder();
        // One request is sent per property value. With the five "en" categories, a total of 7
        // means the data file has two "pl" rows.
        builder.addApi("getCategories", Category.class).setProperties(new ApiProperty("lang", "en", "pl"));
        builder.startActivity(GameListActivity_.class);
        LoadingService.start(context, builder.build());
        AppHost.sync();

        assertEquals(7, count(Category.class));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GameListActivity_.class.getName(), next.getComponent().getClassName());
        // The activity is started from a service context, which on Android needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Without methods, the start is refused with an ERROR and the service stops.
        List<String> states = new ArrayList<>();
        // Registered before the empty start so that the refusal broadcast is recorded.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getStringExtra("state") + ": " + intent.getStringExtra("text"));
            }
        }, new IntentFilter(LoadingService.BROADCAST_LOADING_STATE));
        LoadingService.start(context, new Api.ApiBuilder().build());
        // Built directly instead of through sync(), which destroys the service, because the test
        // needs the instance to check that it stopped itself.
        LoadingService_ service = Robolectric.buildService(LoadingService_.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1).get();
        // LocalBroadcastManager delivers sendBroadcast through the main looper, so states stays
        // empty until it is idled.
        AppHost.idle(Duration.ZERO);
        assertEquals(Arrays.asList("ERROR: " + context.getString(R.string.error_no_apis)), states);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
