package cz.quatano.trc.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * Bus that can post events on the main thread.
 */
public class MainThreadBus extends Bus {

    /**
     * Handler() binds to the looper of the thread that constructs it. The bus must be created on
     * the main thread for the else branch to reach that thread.
     */
    private Handler mainHandler = new Handler();

    /**
     * Posts the event on the main thread.
     */
    public final void postOnMainThread(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    post(event);
                }
            });
        }
    }
}
