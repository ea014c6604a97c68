/*
 * Runs API work on background threads and hands the results to receivers through a static result
 * store guarded by the BaseApiTask class lock. A caller builds a subclass with a request code and
 * calls start(), which registers the task's key (concrete class plus request code) in runningTasks
 * and starts a thread only if that key is not already running. run() calls the subclass's
 * loadInBackground, records any RetrofitError under RESULT_ERROR, unregisters the key, stores the
 * Bundle in storedResults and posts the key on the bus from App.getMainThreadBus(). Receivers then
 * take the Bundle with retrieveResult.
 */
package cz.quatano.trc.api;

import android.os.Bundle;

import cz.quatano.trc.App;
import cz.quatano.trc.Prefs;
import cz.quatano.trc.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import retrofit.RetrofitError;

public abstract class BaseApiTask<REQ> implements Runnable {

    public static final String RESULT_DATA = "data";
    public static final String RESULT_ERROR = "error";

    /**
     * Finished results keyed by task class and request code; a new result for the same key
     * replaces one that was never retrieved.
     */
    private static Map<ApiTaskKey, Bundle> storedResults = new HashMap<>();
    /**
     * Keys of tasks between start() and the end of run(); start() uses it to refuse duplicates.
     */
    private static Set<ApiTaskKey> runningTasks = new HashSet<>();

    /**
     * Hands out a stored result once: the entry is removed, so a second call for the same key
     * returns null until the task posts again.
     */
    public static synchronized Bundle retrieveResult(ApiTaskKey key) {
        return storedResults.remove(key);
    }

    /**
     * Re-posts the key while its result is still stored, for example for a receiver that
     * registered after the first post; the result stays stored. Returns false when nothing is
     * waiting.
     */
    public static synchronized boolean firePendingResult(ApiTaskKey key) {
        if (storedResults.containsKey(key)) {
            App.getMainThreadBus().post(key);
            return true;
        } else {
            return false;
        }
    }

    public static synchronized boolean isTaskRunning(ApiTaskKey key) {
        return runningTasks.contains(key);
    }

    /**
     * Only matches a task started with request code 0, since the key is built with 0.
     */
    public static synchronized boolean isTaskRunning(Class<? extends BaseApiTask> taskClass) {
        return runningTasks.contains(new ApiTaskKey(taskClass, 0));
    }

    public static synchronized void clearAllResults(Class<? extends BaseApiTask> taskClass) {
        // Iterates over a copy of the key set so that removing entries does not disturb the
        // iteration.
        for (ApiTaskKey key : new ArrayList<ApiTaskKey>(storedResults.keySet())) {
            if (key.getTaskClass().equals(taskClass)) {
                storedResults.remove(key);
            }
        }
    }

    private REQ mRequest;
    private long mReqCode;

    public long getReqCode() {
        return mReqCode;
    }

    protected BaseApiTask(long reqCode, REQ request) {
        this(reqCode);
        this.mRequest = request;
    }

    public BaseApiTask(long reqCode) {
        mReqCode = reqCode;
    }

    /**
     * Runs on the background thread and puts its output into resultData, which is stored even if
     * left empty; a thrown RetrofitError is recorded under RESULT_ERROR.
     */
    protected abstract void loadInBackground(REQ request, Bundle resultData);

    @Override
    public void run() {
        Bundle resultData = new Bundle();
        // Only RetrofitError is caught; any other exception leaves run() before the key is removed
        // from runningTasks and before a result is posted.
        try {
            loadInBackground(mRequest, resultData);
        } catch (RetrofitError ex) {
            resultData.putSerializable(RESULT_ERROR, ex);
        }
        // The key is removed before postResult, so a receiver reacting to the post can start the
        // same task again.
        synchronized (BaseApiTask.class) {
            runningTasks.remove(new ApiTaskKey(getClass(), mReqCode));
        }
        postResult(resultData);
    }

    /**
     * Stores the Bundle before posting the key, so a receiver calling retrieveResult on the post
     * finds it.
     */
    protected void postResult(Bundle resultData) {
        ApiTaskKey taskKey = new ApiTaskKey(getClass(), mReqCode);
        synchronized (BaseApiTask.class) {
            storedResults.put(taskKey, resultData);
        }
        App.getMainThreadBus().postOnMainThread(taskKey);
    }

    /**
     * Check and insert share one locked block, so two concurrent start() calls with the same class
     * and request code launch one thread; the second returns silently.
     */
    public void start() {
        synchronized (BaseApiTask.class) {
            if (!runningTasks.contains(new ApiTaskKey(getClass(), mReqCode))) {
                runningTasks.add(new ApiTaskKey(getClass(), mReqCode));
            } else {
                return;
            }
        }
        new Thread(this).start();
    }

    protected ApiServer getServer() {
        return ApiUtils.server();
    }

    /**
     * Returns null for a null hash; otherwise passes the hash, the nonce and the device id from
     * Prefs to Utils.computeSha256.
     */
    public String wrapPassHash(String passHash, long nonce) {
        if (passHash == null) {
            return null;
        }
        return Utils.computeSha256(passHash, nonce, Prefs.getDeviceId());
    }

    protected long newNonce() {
        return App.getInstance().deviceLogin.newNonce();
    }

    /**
     * Identity of a task in the static maps: two keys are equal when class and request code both
     * match.
     */
    public static class ApiTaskKey {

        Class<? extends BaseApiTask> mTaskClass;
        long mReqCode;

        /**
         * Same as passing request code 0.
         */
        public ApiTaskKey(Class<? extends BaseApiTask> taskClass) {
            mTaskClass = taskClass;
            mReqCode = 0;
        }

        public ApiTaskKey(Class<? extends BaseApiTask> taskClass, long reqCode) {
            mTaskClass = taskClass;
            mReqCode = reqCode;
        }

        public boolean equals(Class<? extends BaseApiTask> taskClass, long reqCode) {
            if (mReqCode != reqCode) {
                return false;
            }
            if (!mTaskClass.equals(taskClass)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ApiTaskKey)) {
                return false;
            }
            ApiTaskKey other = (ApiTaskKey) o;
            return equals(other.mTaskClass, other.mReqCode);
        }

        @Override
        public int hashCode() {
            int result = mTaskClass.hashCode();
            // Folds the 64-bit code into an int: code 1 gives 1, while 0x100000001 XOR its high
            // word 1 is 0x100000000, which casts to 0.
            result = 31 * result + (int) (mReqCode ^ (mReqCode >>> 32));
            return result;
        }

        public Class<? extends BaseApiTask> getTaskClass() {
            return mTaskClass;
        }

        public long getReqCode() {
            return mReqCode;
        }
    }

    /**
     * A null Bundle gives a generic message; a Bundle holding RESULT_ERROR has its RetrofitError
     * passed to ApiUtils.resolveError; a Bundle without it throws a RuntimeException.
     */
    public static String resolveError(Bundle result) {
        if (result == null) {
            return "Unknown error occured. Please try again later";
        } else if (!result.containsKey(RESULT_ERROR)) {
            throw new RuntimeException("Unknown error", (Throwable) result.getSerializable(BaseApiTask.RESULT_ERROR));
        }
        return ApiUtils.resolveError((RetrofitError) result.getSerializable(BaseApiTask.RESULT_ERROR));
    }

}
