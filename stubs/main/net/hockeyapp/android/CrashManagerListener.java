/*
 * Stand-in for the HockeySDK crash reporter, which reports crashes to a remote service that can't
 * be had here. It keeps only the members the app overrides and calls, with the SDK's defaults.
 */
package net.hockeyapp.android;

public abstract class CrashManagerListener {

    public String getUserID() {
        return null;
    }

    public boolean shouldAutoUploadCrashes() {
        return false;
    }
}
