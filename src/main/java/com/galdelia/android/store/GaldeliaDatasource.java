package com.galdelia.android.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.galdelia.android.params.platform.IDataSource;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Galdelia specific data store
 */
public class GaldeliaDatasource implements IDataSource {

    Context context;
    private final QueueEventDao queueEventDao;
    /**
     * One thread, shared by every data source, runs storage tasks one at a time in submission
     * order, so a delete queued after an insert runs after it, whichever instance queued them.
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private final SharedPreferences sharedPreferences;
    /**
     * Cutoff fixed at construction, 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms before that moment;
     * every later read and purge uses this same instant.
     */
    Date oneWeekAgo;

    public GaldeliaDatasource(Context context) {
        this.oneWeekAgo = new Date(System.currentTimeMillis() - (7L * 24L * 60L * 60L * 1000L));
        QueueEventDatabase database = QueueEventDatabase.getDatabase(context);
        queueEventDao = database.queueEventDao();
        sharedPreferences = context.getSharedPreferences("galdeliaInstallPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Returns the executor service that backs immediate background storage work.
     */
    public ExecutorService getExecutorService() {
        return executorService;
    }

    /**
     *  Sets a value to SharedPreferences that determines if the SDK will cache event and retry them later
     */
    public void setCacheEventSetting(Boolean setting){
        Log.d("GaldeliaSDK", "Set event cache setting " + setting);
        sharedPreferences.edit().putBoolean("GALDELIA_EVENT_CACHE_ENABLED", setting).apply();
    }

    /**
     * Gets a value from SharedPreferences that determines if the SDK will cache event and retry them later
     */
    public Boolean getCacheEventSetting() {
        // Defaults to false when never set.
        return sharedPreferences.getBoolean("GALDELIA_EVENT_CACHE_ENABLED", false);
    }

    /**
     *  Sets a value to SharedPreferences that determines if the SDK will encrypt requests
     */
    public void setEncryptRequestsSetting(Boolean setting){
        Log.d("GaldeliaSDK", "Set encrypt requests setting " + setting);
        sharedPreferences.edit().putBoolean("GALDELIA_ENCRYPT_REQUESTS_ENABLED", setting).apply();
    }

    /**
     * Gets a value from SharedPreferences that determines if the SDK will encrypt requests
     */
    public Boolean getEncryptRequestsSetting() {
        return sharedPreferences.getBoolean("GALDELIA_ENCRYPT_REQUESTS_ENABLED", false);
    }

    /**
     * Inserts a new QueueEvent record into the local datastore
     */
    public void insertEvent(QueueEvent queueEvent) {
        // Fire-and-forget; the caller gets no result or error from the insert.
        executorService.execute(() -> {
            queueEventDao.insert(queueEvent);
        });
    }

    /**
     * Inserts a new QueueEvent record into the local datastore and returns a Future that resolves to the new row ID.
     */
    public Future<Long> insertEventWithFuture(QueueEvent queueEvent) {
        // Future.get blocks until the insert has run; a DAO failure is rethrown there as
        // ExecutionException.
        return executorService.submit(() -> queueEventDao.insert(queueEvent));
    }

    /**
     * Gets all QueueEvent records from the local datastore and passes it to the callback
     */
    public void getAllEvents(GaldeliaCallback callback) {
        executorService.execute(() -> {
            // Query and purge run in one task on the single worker, so no other storage task runs
            // between them. The callback runs on that worker thread, not the caller's.
            List<QueueEvent> result = queueEventDao.getAllEvents(oneWeekAgo);
            queueEventDao.deleteOldEvents(oneWeekAgo);
            callback.onEventsLoaded(result);
        });
    }

    /**
     * Gets queue events from the local datastore using a key params map
     * and passes them to the callback
     */
    public void getEventWithParams(Map<String, String> params, GaldeliaCallback callback) {
        executorService.execute(() -> {
            // The key is the Gson JSON of the map in its iteration order; a null map gives a null
            // key.
            String keyValue = stringFromMap(params);
            List<QueueEvent> result = queueEventDao.getEventsFromParams(keyValue);
            callback.onEventsLoaded(result);
        });
    }

    /**
     * Deletes a QueueEvent record from the local datastore
     */
    public void deleteEvent(QueueEvent queueEvent) {
        executorService.execute(() -> {
            queueEventDao.delete(queueEvent);
        });
    }

    /**
     * Deletes existing event cache records older than a week
     */
    public void deleteOldEvents(){
        executorService.execute(() -> {
            queueEventDao.deleteOldEvents(oneWeekAgo);
        });
    }

    /**
     * Stores Advertising_id in shared preferences
     * @param advertisingId to store
     */
    @Override
    public void setAdvertisingIdInfo(String advertisingId, Boolean limitAdTracking) {
       // Nothing is written for a null ID, so a previously stored ID and tracking flag are kept.
       // limitAdTracking must not be null, since it is unboxed.
       if(advertisingId == null){
           Log.d("Galdelia", "Attempted to store null advertising ID.");
           return;
       }
        sharedPreferences.edit().putString("GALDELIA_ADVERTISING_ID_STORE", advertisingId).apply();
        sharedPreferences.edit().putBoolean("GALDELIA_AD_TRACKING_STORE", limitAdTracking).apply();
    }

    /**
     * Gets stored advertising id or returns null
     * @return advertising id or null
     */
    @Override
    public String getStoredAdvertisingId() {
        return sharedPreferences.getString("GALDELIA_ADVERTISING_ID_STORE", null);
    }

    /**
     * Gets stored ad tracking setting
     */
    @Override
    public Boolean getStoredLimitAdTracking() {
        // With no stored flag, limited ad tracking is reported as true.
        return sharedPreferences.getBoolean("GALDELIA_AD_TRACKING_STORE", true);
    }

    /**
     * Sets the timestamp for when the SDK was first initialized
     */
    public void setInitializedAt(String timestampString) {
        sharedPreferences.edit().putString("GALDELIA_INITIALIZED_AT", timestampString).apply();
    }

    /**
     * Gets the timestamp for when the SDK was first initialized
     */
    public String getInitializedAt() {
        return sharedPreferences.getString("GALDELIA_INITIALIZED_AT", null);
    }

    /**
     * Gets the epoch timestamp (ms) of the last successful connect call for this install.
     */
    public long getLastConnectTimestamp() {
        // 0 means no connect timestamp has been stored.
        return sharedPreferences.getLong("GALDELIA_LAST_CONNECT_TIMESTAMP", 0L);
    }

    /**
     * Stores the epoch timestamp (ms) for the last successful connect call.
     */
    public void setLastConnectTimestamp(long epochTimestampMs) {
        sharedPreferences.edit()
                .putLong("GALDELIA_LAST_CONNECT_TIMESTAMP", epochTimestampMs)
                .apply();
    }

    /**
     * Stores serialized user_profile data returned from connect.
     */
    public void setUserProfileData(String userProfileJson) {
        sharedPreferences.edit().putString("GALDELIA_USER_PROFILE", userProfileJson).apply();
    }

    /**
     * Gets serialized user_profile data returned from connect.
     */
    public String getUserProfileData() {
        return sharedPreferences.getString("GALDELIA_USER_PROFILE", null);
    }

    public interface GaldeliaCallback {
        void onEventsLoaded(List<QueueEvent> queueEvents);
    }

    /**
     * Converts a map to a JSON string, or null if the map is null
     */
    public static String stringFromMap(Map<String, String> value) {
        if(value == null){
            return null;
        } else {
            return new Gson().toJson(value);
        }
    }
}
