/*
 * Reads an Api description passed as JSON in the start intent, asks the server for its data
 * version through a JSON-RPC checkVersion call, and downloads every listed API method into local
 * ORMLite tables when that version, or the stored in-app marker, has changed. onStartCommand calls
 * create() to build the shared RestTemplate, database helper, connection source, broadcast
 * listener and Gson, then hands the Api to backgroundLoad on a background thread. stepRequest
 * sends one request per method or per property value, parses the reply into the method's class and
 * batch-inserts the rows. Progress and state leave as local broadcasts, and startRequest ends a
 * successful run by reporting FINISH, optionally opening an activity and stopping the service.
 */
package com.callafen.bystep.src.sync.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.callafen.bystep.src.sync.R;
import com.callafen.bystep.src.sync.builder.Api;
import com.callafen.bystep.src.sync.database.DatabaseHelper;
import com.callafen.bystep.src.sync.model.ApiMethod;
import com.callafen.bystep.src.sync.model.ApiProperty;
import com.callafen.bystep.src.sync.model.StepWrapper;
import com.callafen.bystep.src.sync.model.VersionWrapper;
import com.callafen.bystep.src.sync.utils.AppSharedPreferences_;
import com.callafen.bystep.src.sync.utils.StepParameterizedType;

import java.util.concurrent.Callable;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Service that checks the data version on the server and, when it changed,
 * downloads every configured API method into the local database.
 * Progress and state are reported through local broadcasts.
 */
@EService
public class LoadingService extends Service {

    /**
     * Static, so it is shared by every instance; set just before backgroundLoad starts and cleared
     * in onDestroy or when starting fails, so while it is true a new onStartCommand only runs
     * create() and starts no second load.
     */
    public static boolean isRunning = false;

    /**
     * Sent as the "state" extra through toString, so receivers compare against names such as
     * "ERROR".
     */
    public enum LoadingState {
        VERSION, START, FINISH, ERROR
    }

    /**
     * The implementation built in create turns each callback into a local broadcast; every call
     * site checks it for null, and a null listener also changes control flow in errorLoad and
     * backgroundLoad.
     */
    private interface Listener {
        void LoadingProgressChanged(int progress);

        void LoadingStateChanged(LoadingState state, String text);
    }

    /**
     * Generated preferences holding the last synced server version and the in-app marker checked
     * in backgroundLoad.
     */
    @Pref
    AppSharedPreferences_ prefs;

    /**
     * These are built once in create and reused by later starts, since create only fills fields
     * that are still null.
     */
    RestTemplate restTemplate;
    DatabaseHelper databaseHelper;
    ConnectionSource connectionSource;
    Listener loadingListener;
    Gson gson;
    /**
     * progress counts finished stepRequest calls and progressMax the requests to send: one per API
     * method, plus each further value of a method's properties.
     * They are floats so the percentage in updateProgress is not cut by integer division.
     */
    private float progress = 0, progressMax = 0;

    /**
     * Must run before backgroundLoad, stepRequest or any listener call, as they all dereference
     * these fields; a failure here reaches onStartCommand's outer catch, which reports
     * error_service_start and stops the service.
     */
    public void create() throws Exception {

        Log.d("LoadingSerice", "LoadingService create");

        if (restTemplate == null) {
            restTemplate = new RestTemplate();
            // Converters are appended to the defaults; the version check reads a VersionWrapper,
            // while stepRequest reads the raw String body and parses it itself.
            restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
            restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        }

        if (databaseHelper == null)
            databaseHelper = new DatabaseHelper(getApplicationContext());

        if (databaseHelper == null)
            throw new Exception();

        if (connectionSource == null)
            connectionSource = new AndroidConnectionSource(databaseHelper);

        // Broadcasts go through LocalBroadcastManager, so only receivers in this app get the
        // "progress", "state" and "text" extras.
        if (loadingListener == null)
            loadingListener = new Listener() {
                @Override
                public void LoadingProgressChanged(int progress) {
                    Intent intent = new Intent(BROADCAST_LOADING_PROGRESS);
                    intent.putExtra("progress", progress);
                    LocalBroadcastManager.getInstance(LoadingService.this).sendBroadcast(intent);
                }

                @Override
                public void LoadingStateChanged(LoadingState state, String text) {
                    Intent intent = new Intent(BROADCAST_LOADING_STATE);
                    intent.putExtra("state", state.toString());
                    intent.putExtra("text", text);
                    LocalBroadcastManager.getInstance(LoadingService.this).sendBroadcast(intent);
                }
            };

        if (gson == null)
            gson = new Gson();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("LoadingSerice", "onHandleIntent");

        try {
            create();

            if (isRunning == false)
                try {
                    if (intent != null && intent.getExtras() != null && intent.hasExtra("json")) {
                        Api props = gson.fromJson(intent.getStringExtra("json"), Api.class);


                        if (props != null && props.getApiMethods() != null && props.getApiMethods().size() != 0) {
                            // Starts as one request per method; backgroundLoad adds the extra
                            // requests of methods with property values.
                            progressMax = props.getApiMethods().size();
                            // Set before the call because backgroundLoad returns at once and runs
                            // on another thread.
                            isRunning = true;
                            backgroundLoad(props);
                        } else {
                            throw new Exception(getString(R.string.error_no_apis));
                        }

                    } else
                        throw new Exception();

                } catch (Exception e) {
                    e.printStackTrace();
                    isRunning = false;
                    errorLoad(e.getMessage());
                }


        } catch (Exception e) {
            e.printStackTrace();
            if (loadingListener != null)
                loadingListener.LoadingStateChanged(LoadingState.ERROR, getString(R.string.error_service_start));
            stopSelf();
        }
        return START_NOT_STICKY;
    }


    @Background
    void backgroundLoad(Api props) {

        try {

            String lastVersion = null, updateVersion = null;

            lastVersion = prefs.version().getOr(null);

            String checkinappver = prefs.lastInAppVersion().getOr(null);

            boolean needUpdate = false;

            // a different in-app version forces a full update
            if (checkinappver == null || !checkinappver.equals("1.0")) {
                // Replacing the stored version with the marker "update" makes the comparison below
                // find a change unless the server reports exactly that string.
                lastVersion = "update";
                Log.d("bystepsrcsync", "!!!!!!!!!!!!!!!! UPDATE REQUEST = CHANGED APP VERSION !!!!!!!!!!!!!!!!");
            }


            if (loadingListener != null)
                loadingListener.LoadingStateChanged(LoadingState.VERSION, getString(R.string.sync_version));

            try {

                // JSON-RPC 2.0 envelope; the company id goes under both keys, as stepRequest also
                // sends it.
                JSONObject json = new JSONObject();
                json.put("method", "checkVersion");
                json.put("jsonrpc", "2.0");
                json.put("id", "1");
                final JSONObject params = new JSONObject();
                params.put("sCompanyCode", getString(R.string.companyid));
                params.put("company", getString(R.string.companyid));
                json.put("params", params);

                Log.d("versionRequest", "json: " + json.toString());

                VersionWrapper wrapper = restTemplate.postForObject(getString(R.string.domain), json.toString(), VersionWrapper.class);

                String newVersion = wrapper.getResult().getData().getVersion();

                // Decision: both versions present and equal means no update; different means
                // update to the new one; no server version means no update; no stored version but
                // a server one means update; neither throws error_no_version. Example: stored "5",
                // server "6" gives updateVersion "6" and needUpdate true.
                if (lastVersion != null)
                    if (newVersion != null)
                        if (lastVersion.equals(newVersion)) {
                            updateVersion = null;
                        } else {
                            updateVersion = newVersion;
                            needUpdate = true;
                        }
                    else {
                        needUpdate = false;
                        updateVersion = null;
                    }
                else if (newVersion != null) {
                    updateVersion = newVersion;
                    needUpdate = true;
                } else throw new Exception(getString(R.string.error_no_version));


                if (needUpdate == false) {
                    startRequest(props);
                    return;
                }

            } catch (Exception e) {
                // updateVersion is still null after a failed request or parse, so with a stored
                // version this falls to startRequest and keeps the local data; without one it
                // throws error_no_version to the outer catch. Because a missing in-app marker
                // makes lastVersion non-null, a failed check on a fresh install also reaches
                // startRequest.
                e.printStackTrace();

                String newVersion = updateVersion;

                if (lastVersion != null)
                    if (newVersion != null)
                        if (lastVersion.equals(newVersion)) {
                            updateVersion = null;
                        } else {
                            updateVersion = newVersion;
                            needUpdate = true;
                        }
                    else {
                        needUpdate = false;
                        updateVersion = null;
                    }
                else if (newVersion != null) {
                    updateVersion = newVersion;
                    needUpdate = true;
                } else throw new Exception(getString(R.string.error_no_version));


                if (needUpdate == false) {
                    startRequest(props);
                    return;
                }

            }


            if (loadingListener != null)
                loadingListener.LoadingStateChanged(LoadingState.START, getString(R.string.sync_start));


            // Entries lacking a method name or class are skipped without adding progress, so the
            // percentage can stay below 100 until startRequest sends 100.
            for (ApiMethod apiMethod : props.getApiMethods()) {

                if (apiMethod == null || apiMethod.getMethod() == null || apiMethod.getUsedClass() == null)
                    continue;

                // Needs a public no-argument constructor; failures of forName or newInstance are
                // not caught here and abort the whole load through the outer catch.
                Class<?> klass = Class.forName(apiMethod.getUsedClass());

                Object startPlaceHolder = klass.newInstance();

                try {
                    // getDeclaredMethod finds only a beforeUpgrade declared on that class itself
                    // with parameters Context, Dao, Object; a missing hook is only logged.
                    klass.getDeclaredMethod("beforeUpgrade", Context.class, Dao.class, Object.class).invoke(startPlaceHolder, getApplicationContext(), DaoManager.createDao(connectionSource, klass), startPlaceHolder);

                } catch (Exception ee) {
                    Log.d("bystepsrcsync", "class error: " + apiMethod.getUsedClass());
                    ee.printStackTrace();
                }

                if (apiMethod.getProperties() != null) {
                    ApiProperty properties = apiMethod.getProperties();
                    if (properties != null && properties.getValues() != null && properties.getField() != null) {
                        // The method was already counted once, so each value adds length minus
                        // one. Example: three methods, one with four values, gives progressMax 3 +
                        // 3 = 6.
                        progressMax += properties.getValues().length - 1;
                        for (String val : properties.getValues()) {
                            // Any failing request aborts the remaining methods and skips
                            // afterUpgrade; rows inserted by earlier requests remain in the
                            // tables.
                            stepRequest(apiMethod, properties.getField(), val);
                        }
                    }
                } else {
                    stepRequest(apiMethod, null, null);
                }

                try {
                    klass.getDeclaredMethod("afterUpgrade", Context.class, Dao.class, Object.class).invoke(startPlaceHolder, getApplicationContext(), DaoManager.createDao(connectionSource, klass), startPlaceHolder);

                } catch (Exception ee) {
                    Log.d("bystepsrcsync", "class error: " + apiMethod.getUsedClass());
                    ee.printStackTrace();
                }

            }

            if (downloadComplete()) {

                // The new version is saved only after the loop completes, so a run that fails
                // midway keeps the old version and the next start downloads again.
                if (updateVersion != null)
                    try {
                        prefs.edit().version().put(updateVersion).apply();
                        prefs.edit().lastInAppVersion().put("1.0").apply();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                // Without a listener, no FINISH is sent and no activity starts; control falls
                // through to stopSelf.
                if (loadingListener != null) {
                    startRequest(props);
                    return;
                }

            }

        } catch (Exception e) {
            // The exception's message is shown; without one, errorLoad shows error_clean.
            if (e != null && e.getMessage() != null)
                errorLoad(e.getMessage());
            else
                errorLoad(null);
            e.printStackTrace();

        }

        // loading completed or fail

        stopSelf();


    }

    /**
     * Returns true unconditionally, so backgroundLoad always saves the version after the loop.
     */
    boolean downloadComplete() {
        // TODO check is all loading good
        return true;
    }


    /**
     * Throws on a null body, on a server error object (using its message) or on a missing result
     * or data list, and increments progress only after the rows are stored.
     */
    void stepRequest(final ApiMethod apiMethod, final String field, final String value) throws Exception {


        JSONObject json = new JSONObject();
        json.put("method", apiMethod.getMethod());
        json.put("jsonrpc", "2.0");
        json.put("id", "1");
        JSONObject params = new JSONObject();
        params.put("company", getString(R.string.companyid));
        params.put("sCompanyCode", getString(R.string.companyid));

        // With both given, params carries field: value beside the two company keys; otherwise only
        // the company keys are sent.
        if (field != null && value != null)
            params.put(field, value);

        json.put("params", params);

        Log.w("bystep-source-sync", "======== >> request: " + json.toString());

        String wrapperstring = restTemplate.postForObject(getString(R.string.domain), json.toString(), String.class);

        if (wrapperstring == null) {
            Log.w("bystep-source-sync", "======== >> sync error, throw no data");
            throw new Exception(getString(R.string.error_response_null));
        }

        Log.w("bystep-source-sync", "======== >> request ready, converting to model");


        final Class<?> usedClass = Class.forName(apiMethod.getUsedClass());
        // The type built from the method's class lets Gson deserialize the data list as instances
        // of that class rather than generic maps.
        StepParameterizedType wrapperType = new StepParameterizedType(usedClass);
        // Creating the table before the Dao gives the first sync of a class somewhere to insert.
        TableUtils.createTableIfNotExists(connectionSource, usedClass);
        final Dao<Object, String> connectedDao = DaoManager.createDao(connectionSource, (Class<Object>) usedClass);

        Log.w("bystep-source-sync", "======== >> converting - dao created, table created. Gson go!");

        final StepWrapper wrapper = gson.fromJson(wrapperstring, wrapperType);


        Log.w("bystep-source-sync", "======== >> converting - gson ready ");

        if (wrapper != null) {

            // An error object is checked before the data, so a reply carrying both is treated as a
            // failure.
            if (wrapper.getError() != null) {


                Log.w("bystep-source-sync", "======== >> sync error - wrapper get error not null");

                if (wrapper.getError().getMessage() != null) {

                    throw new Exception(wrapper.getError().getMessage());

                } else throw new Exception();

            } else if (wrapper.getResult() == null || wrapper.getResult().getData() == null) {

                Log.w("bystep-source-sync", "======== >> sync error, throw no data (3)");
                throw new Exception(getString(R.string.error_response_null));
            }

        } else {
            Log.w("bystep-source-sync", "======== >> sync error, throw no data (2)");
            throw new Exception(getString(R.string.error_response_null));
        }

        Log.w("bystep-source-sync", "======== >> convert - call batch tasks");
        // All inserts of one reply run in a single ORMLite batch; null elements are skipped and
        // the counter serves only the log line.
        connectedDao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                int i = 0, all = 0;
                try {
                    // Guarded only for the log; a null data list was already rejected above.
                    all = wrapper.getResult().getData().size();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (Object obj : wrapper.getResult().getData()) {

                    if (obj != null) {
                        try {
                            Log.i("bystepsrcsync", "creating object " + i + " from total " + all);
                            i++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        connectedDao.create(obj);
                    }
                }
                return null;
            }
        });

        progress++;
        updateProgress();

    }


    @UiThread
    void errorLoad(String text) {

        if (loadingListener != null) {
            if (text == null)
                text = getString(R.string.error_clean);
            loadingListener.LoadingStateChanged(LoadingState.ERROR, text);
            stopSelf();
        }
    }

    @UiThread
    void updateProgress() {

        if (loadingListener != null) {
            // Float math keeps the fraction until the cast truncates it. Example: 2 of 6 requests
            // gives 33.
            int percent = (int) ((progress * 100f / progressMax));
            loadingListener.LoadingProgressChanged(percent);
        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        if (databaseHelper != null)
            databaseHelper.close();
        Log.d("LoadingSerice", "Loading intent service stopped");

    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Action names that receivers register for to get progress and state broadcasts.
     */
    public static String BROADCAST_LOADING_PROGRESS = "BROADCAST_LOADING_PROGRESS";
    public static String BROADCAST_LOADING_STATE = "BROADCAST_LOADING_STATE";


    public Listener getLoadingListener() {
        return loadingListener;
    }

    public void setLoadingListener(Listener loadingListener) {
        this.loadingListener = loadingListener;
    }


    /**
     * Ends both the up-to-date path and a completed download: FINISH with null text, then 100
     * percent, then the optional activity, then stopSelf.
     */
    void startRequest(Api props) {

        if (loadingListener != null) {
            loadingListener.LoadingStateChanged(LoadingState.FINISH, null);
            loadingListener.LoadingProgressChanged(100);
        }

        if (props != null && props.getStartActivty() != null) {
            try {
                Intent intent = new Intent(this, Class.forName(props.getStartActivty()));
                // Needed because the activity is started from a Service context rather than from
                // an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                // A class name that cannot be resolved is only logged; the service still reports
                // FINISH and stops.
                e.printStackTrace();
            }
        }

        stopSelf();
        Log.d("startRequest", "startRequest");

    }


    public static void start(Context ctx, Api props) {


        Gson gson = new Gson();

        Intent service = new Intent(ctx, LoadingService_.class);
        service.putExtra("json", gson.toJson(props));
        ctx.startService(service);

    }
}
