/*
 * Base for the app's activities. It inflates every plain EditText tag as FilteredEditText,
 * registers crash reporting, logs the device out on resume once its login has expired, and reports
 * start and stop to App as foreground and background changes. handleErrorCode maps server codes to
 * a logout or to the update dialog, and the update dialog's buttons and the store's return come
 * back through onPositive, onNegative and onActivityResult with request code 23123 for a mandatory
 * update and 23124 for an optional one.
 */
package cz.quatano.trc.activity.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;

import cz.quatano.trc.App;
import cz.quatano.trc.Prefs;
import cz.quatano.trc.R;
import cz.quatano.trc.activity.HomeActivity;
import cz.quatano.trc.activity.MainActivity;
import cz.quatano.trc.api.model.DeviceLogin;
import cz.quatano.trc.dialog.UpdateDialogFragment;
import cz.quatano.trc.ui.widget.FilteredEditText;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class BaseActivity extends AppCompatActivity implements UpdateDialogFragment.DialogResultListener {

    public static final String TAG = "BaseActivity";

    // Cleared by setActive(false) while this activity hands over to a screen that is not a
    // BaseActivity, so that start and stop are not counted as the app going to the background.
    boolean active = true;

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Only the bare tag "EditText" matches; fully qualified or other widget names go to the
        // default inflation.
        switch (name) {
            case "EditText":
                return new FilteredEditText(context, attrs);
        }
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The crash reporter is registered before super.onCreate. The listener's getUserID() gives the
        // terminal id while a device is logged in and the inherited value otherwise; shouldAutoUploadCrashes() always
        // returns true.
        CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID", new CrashManagerListener() {
            @Override
            public final String getUserID() {
                return App.getInstance().isDeviceLoggedIn() ? App.getInstance().deviceLogin.getTerminalId() : super.getUserID();
            }

            @Override
            public final boolean shouldAutoUploadCrashes() {
                return true;
            }
        });

        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The expiration is compared with System.currentTimeMillis, so it is read as epoch
        // milliseconds; for example an expiration one second ago clears the login and restarts.
        if(App.getInstance().isDeviceLoggedIn() && App.getInstance().deviceLogin.getExpiration() < System.currentTimeMillis()) {
            // The cast to DeviceLogin fixes which parameter type the null argument is passed as.
            App.getInstance().setDeviceLogin((DeviceLogin) null);
            redirectToStart();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (active) App.onForeground();
    }

    @Override
    public void onStop() {
        // isFinishing is passed so App can tell a closing activity from one that is only hidden.
        if (active) App.onBackground(isFinishing());
        super.onStop();
    }

    public final void redirectToStart() {
        // After a logout isDeviceLoggedIn is false, so the intent targets MainActivity; a live
        // login goes to HomeActivity.
        Intent intent = new Intent(this, App.getInstance().isDeviceLoggedIn() ? HomeActivity.class :
                MainActivity.class);
        // CLEAR_TASK with NEW_TASK empties the task, so Back cannot return to screens from before
        // the restart.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Check if an error code exists and perform a required action
     *
     * @return Whether the error is handled
     */
    public final boolean handleErrorCode(int code) {
        // Example: 405 clears the stored secret and then also takes the 401 path of logout and
        // restart; 412 shows the mandatory update; any other code, such as 500, returns false and
        // the caller must handle it.
        switch (code) {
            case 405:
                Prefs.clearSecret();
                // falls through
            case 401:
                App.getInstance().setDeviceLogin(null);
                redirectToStart();
                return true;
            case 412:
                // Show the mandatory update dialog
                showUpdateDialog(true);
                return true;
        }
        return false;
    }

    public final void showUpdateDialog(boolean isError412) {
        // A mandatory update uses request code 23123 and cannot be dismissed by Back or an outside
        // tap; an optional one uses 23124 and can.
        UpdateDialogFragment fragment = new UpdateDialogFragment()
                .setRequestCode(isError412 ? 23123 : 23124);
        fragment.setCancelable(!isError412);
        fragment.setMessageRes(isError412 ? R.string.app_update_mandatory : R.string.app_update)
                .setTitleRes(R.string.dialog_title_update)
                .setPositiveRes(R.string.update)
                .setNegativeRes(R.string.cancel)
                .show(getSupportFragmentManager());
    }

    @Override
    public final void onPositive(int requestCode) {
        try {
            // The request code is passed on so onActivityResult can tell the mandatory update when
            // the user returns from the store.
            startActivityForResult(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName())), requestCode);
        }
        catch (ActivityNotFoundException e) {
            // Used when no app handles the market scheme; the same request code is kept.
            startActivityForResult(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())), requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the store after a mandatory update logs the device out and restarts,
        // whether or not the app was updated; other codes, such as 23124, go to the default
        // handling.
        if(requestCode == 23123) {
            App.getInstance().setDeviceLogin(null);
            redirectToStart();
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onNegative(int requestCode) {
        // Cancelling the mandatory update logs out and restarts; cancelling the optional one does
        // nothing.
        if(requestCode == 23123) {
            App.getInstance().setDeviceLogin(null);
            redirectToStart();
        }
    }

}
