package stubs;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.callafen.bystep.src.sync.service.LoadingService_;
import com.callafen.eplaygames.LoaderActivtiy_;
import com.callafen.eplaygames.MainActivity_;
import com.callafen.eplaygames.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Android device: Robolectric hosts the app, with the Application and launcher of
 * its manifest, against the running ApiServer. This class does the host's part: it runs the
 * app's background work in turn on the main thread, builds LoadingService_ from the start intent
 * that the splash recorded, lets the main looper and its clock run, and opens each activity that
 * the app started. start() prints what the splash and then the home screen show.
 * Start, with ApiServer running: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Before
    public void setUp() {
        host();
    }

    @After
    public void tearDown() {
        release();
    }

    @Test
    public void start() throws Exception {
        LoaderActivtiy_ splash = Robolectric.buildActivity(LoaderActivtiy_.class).setup().get();
        System.out.println("Splash: " + text(splash, R.id.textViewProgress));
        sync();
        System.out.println("Splash: " + text(splash, R.id.textViewProgress));
        idle(Duration.ofMillis(5500));
        MainActivity_ home = next(MainActivity_.class);
        System.out.println("Home: " + titles((RecyclerView) home.findViewById(R.id.recyclerView)));
        System.out.println("Home banner pages: " + ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
        if (home.findViewById(R.id.errorView).getVisibility() == View.VISIBLE) {
            System.out.println("Home: " + text(home, R.id.textViewError));
        }
    }

    /**
     * Runs the app's background work in turn on the main thread, where the looper idles it.
     */
    public static void host() {
        // AndroidAnnotations' own BackgroundExecutor runs @Background tasks on a thread pool; here
        // they wait on the main looper and run one after another, in posting order, only when a
        // test idles it.
        BackgroundExecutor.setExecutor(new Handler(Looper.getMainLooper())::post);
    }

    /**
     * Releases what the app keeps in static fields, which outlive one Robolectric run.
     */
    public static void release() {
        OpenHelperManager.setHelper(null);
        ImageLoader.getInstance().destroy();
    }

    /**
     * Runs the service that the app started, as the host would, and delivers what it broadcast.
     */
    public static void sync() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<LoadingService_> service = Robolectric.buildService(LoadingService_.class, intent).create().startCommand(0, 1);
        idle(Duration.ZERO);
        service.destroy();
    }

    /**
     * Opens the activity that the app started last, which must be of the given class.
     */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getName() + " to be started, got " + intent);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(Duration.ZERO);
        return activity;
    }

    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Idles the main looper until the condition holds, for work on other threads such as image
     * loading.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            idle(Duration.ZERO);
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The text of each row that the list's adapter binds, in order.
     */
    public static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View title = holder.itemView.findViewById(R.id.textViewTitle);
            titles.add(((TextView) (title != null ? title : holder.itemView)).getText().toString());
        }
        return titles;
    }
}
