/*
 * Stand-in for the HockeySDK crash reporter, which reports crashes to a remote service that can't
 * be had here. It keeps only the call the app makes, and does nothing.
 */
package net.hockeyapp.android;

import android.content.Context;

/**
 * HockeySDK's register installs an uncaught-exception handler; this stub installs none.
 */
public class CrashManager {

    /**
     * Does nothing: no crash is recorded or sent.
     */
    public static void register(Context context, String appIdentifier, CrashManagerListener listener) {
    }
}
