package cz.mibebex.application;

import android.os.Handler;
import android.os.Message;

/**
 * Abstract application class
 */
public abstract class Application extends android.app.Application {
    // Instance of application
    private static Application instance = null;

    // Main thread instance
    protected static Thread mainThread;

    // Main thread handler
    protected static Handler mainHandler;

    // Event handler capturing the application state
    protected static EventExtender eventHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Create event handler
        eventHandler = new EventExtender();
        // The static instance set above is dereferenced by onForeground.
        mainThread = Thread.currentThread();
        mainHandler = new Handler();
    }

    /**
     * Called when activity is resumed.
     */
    public static void onForeground() {
        if (eventHandler != null) {
            // If application is in background and is starting foreground
            if (eventHandler.state > 0)
            {
                instance.onResumed();
                eventHandler.state = 0;
            }

            eventHandler.state--;
        }
    }

    /**
     * Called when activity is paused.
     *
     * @param isAppClosing flag to signify application is being closed.
     */
    public static void onBackground(boolean isAppClosing) {
        if (eventHandler != null) {
            eventHandler.state++;

            // 0 means every resumed activity has paused. A resume that arrives before the message
            // is handled takes state back to -1, so switching activities fires nothing.
            if (eventHandler.state == 0)
            {
                if (isAppClosing)
                {
                    // With state at 1, the next onForeground fires onResumed.
                    eventHandler.state = 1;
                }
                else
                {
                    // Handled 1000 ms later, unless another activity has started by then.
                    eventHandler.sendEmptyMessageDelayed(10, 1000);
                }
            }
        }
    }

    /**
     * Called when the application is resumed.
     */
    public abstract void onResumed();

    /**
     * Handler for capturing the application state
     */
    private class EventExtender extends Handler {
        // Event will be fired when it will be 0
        int state = 3;

        @Override
        public void handleMessage(Message msg) {
            // Application resumed
            if (state == 0) {
                // A value above 0 makes the next onForeground fire onResumed.
                state = 2;
            }

            // Remove message
            removeMessages(10);
        }
    }
}
