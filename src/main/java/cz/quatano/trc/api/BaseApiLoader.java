/*
 * Loads one API request on a background thread and hands back the outcome as a Bundle. The
 * subclass puts its data into the Bundle, and a RetrofitError is stored under RESULT_ERROR. The
 * last Bundle is cached and delivered again when loading restarts. When a Uri is given, a content
 * observer is registered after each load, so a change there forces a reload. The static helpers
 * keep a requested flag in an arguments Bundle, under this class's name.
 */
package cz.quatano.trc.api;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import java.io.FileDescriptor;
import java.io.PrintWriter;

import retrofit.RetrofitError;

/**
 * Handles a request to the server, using the ApiServer.java interface implementation.
 */
public abstract class BaseApiLoader<T> extends AsyncTaskLoader<Bundle> {

    public static final String RESULT_DATA = "data";
    public static final String RESULT_ERROR = "error";

    private T mRequest;
    private Bundle mData;
    private boolean mRegistered;

    final Loader<Bundle>.ForceLoadContentObserver mObserver;

    Uri mUri;

    public static boolean isLoaderRequested(Bundle args) {
        // Reads false when the flag was never set.
        return args.getBoolean(BaseApiLoader.class.getName());
    }

    public static void setLoaderRequested(Bundle args, boolean requested) {
        args.putBoolean(BaseApiLoader.class.getName(), requested);
    }

    public static String resolveError(Bundle data) {
        return BaseApiTask.resolveError(data);
    }

    public BaseApiLoader(Context context, Uri uri) {
        this(context, uri, null);
    }

    protected BaseApiLoader(Context context, Uri uri, T request) {
        super(context);
        mRequest = request;
        mObserver = new Loader.ForceLoadContentObserver();
        mUri = uri;
    }

    /**
     * Unregisters an existing observer first so repeated loads keep at most one registration.
     * Without a Uri, nothing is registered.
     */
    private void registerForChanges() {
        if (mUri == null) {

            // nothing
        } else {
            if (mRegistered) {
                unregisterForChanges();
            }
            getContext().getContentResolver().registerContentObserver(mUri, true, mObserver);
            mRegistered = true;
        }
    }

    private void unregisterForChanges() {
        if (mRegistered) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
        }
        mRegistered = false;
    }

    @Override
    public final Bundle loadInBackground() {
        Bundle result = new Bundle();

        try {
            // Only RetrofitError is caught here; other exceptions from the subclass propagate. The
            // observer is registered after both success and error.
            loadInBackground(mRequest, result);
        } catch (RetrofitError e) {
            result.putSerializable(RESULT_ERROR, e);
        }
        registerForChanges();
        return result;
    }

    protected abstract void loadInBackground(T request, Bundle result);

    protected ApiServer getServer() {
        return ApiUtils.server();
    }

    @Override
    public void deliverResult(Bundle data) {
        // After reset the result is dropped and observing stops. Otherwise the result is cached
        // even while stopped, so onStartLoading can deliver it later.
        if (isReset()) {
            unregisterForChanges();
            return;
        }

        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        // A cached result is shown first. A reload follows only if content changed while stopped
        // or nothing has been loaded yet.
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Bundle data) {
        super.onCanceled(data);
        unregisterForChanges();
    }

    @Override
    protected void onReset() {
        // Observer removal and cancelling run in this order so a reset loader neither keeps
        // watching the Uri nor finishes a pending load.
        super.onReset();
        unregisterForChanges();
        onStopLoading();
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
        writer.print(prefix);
        writer.print("mData=");
        writer.println(mData);
    }
}
