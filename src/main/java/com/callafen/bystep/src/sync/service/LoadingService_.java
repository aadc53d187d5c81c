package com.callafen.bystep.src.sync.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.callafen.bystep.src.sync.builder.Api;
import com.callafen.bystep.src.sync.utils.AppSharedPreferences_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

/**
 * Subclass that injects prefs and runs the annotated methods on their threads.
 */
public final class LoadingService_
    extends LoadingService
{

    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * prefs must exist before any start command reaches backgroundLoad.
     */
    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    public static LoadingService_.IntentBuilder_ intent(Context context) {
        return new LoadingService_.IntentBuilder_(context);
    }

    private void init_() {
        prefs = new AppSharedPreferences_(this);
    }

    /**
     * Posted to the main looper, so the caller returns before the broadcast is sent.
     */
    @Override
    public void errorLoad(final String text) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LoadingService_.super.errorLoad(text);
            }

        });
    }

    @Override
    public void updateProgress() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LoadingService_.super.updateProgress();
            }

        });
    }

    /**
     * Runs on BackgroundExecutor, so onStartCommand returns without waiting. Any Throwable goes to
     * the default uncaught handler.
     */
    @Override
    public void backgroundLoad(final Api props) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LoadingService_.super.backgroundLoad(props);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<LoadingService_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, LoadingService_.class);
        }

    }

}
