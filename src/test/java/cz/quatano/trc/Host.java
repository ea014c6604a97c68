/*
 * Acts as the user and the device around a backend restarted for each test. backend() resets the
 * app state and points the app at the new backend. loggedIn() registers a terminal by direct API
 * calls, then logs in through the real PIN screen. The other methods launch activities, follow the
 * ones started, click, type and read texts. The wait helpers move the Robolectric main looper
 * while the app's API calls run on other threads, and settle() watches BaseApiTask's set of
 * running tasks, read by reflection, to know when every call has ended.
 */
package cz.quatano.trc;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.mibebex.hash.Hash;
import cz.quatano.trc.activity.MainActivity;
import cz.quatano.trc.activity.base.BaseFragmentActivity;
import cz.quatano.trc.api.ApiUtils;
import cz.quatano.trc.api.BaseApiTask;
import cz.quatano.trc.api.model.ReqDeviceAdminReg;
import cz.quatano.trc.api.model.ReqDeviceReg;
import cz.quatano.trc.api.model.ReqRegister;
import cz.quatano.trc.utils.Utils;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.Start;
import stub.backend.Backend;

/**
 * What the tests do in place of a user and a device: start the replacement backend, launch and
 * follow activities, wait for the app's background calls, press keys and buttons, read screens.
 */
public final class Host {

    /**
     * The PIN that loggedIn() stores the secret under and types in; tests use it as the current
     * PIN.
     */
    public static final String PIN = "1357";

    private Host() {
    }

    /**
     * A fresh backend for one test, the app pointed at it, the device on power, its permissions
     * granted; no call results left from an earlier test, as in a new process.
     */
    public static Backend backend() {
        // BaseApiTask keeps stored results in a static map that outlives a test in the same JVM;
        // clearing it first keeps an earlier test's result from being delivered here.
        stored().clear();
        Backend backend = Backend.start();
        System.setProperty("trc.endpoint", backend.url());
        Start.plugIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.NFC, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return backend;
    }

    public static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        // setup() takes the activity through create, start and resume; idle() then runs the work
        // those steps posted.
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return started;
    }

    /** Opens the activity that {@code from} started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Intents with no component, such as the permission request, cannot be built into an
        // activity and are skipped.
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity(); // e.g. the permission request
        }
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        try {
            // Launched with the original intent, so the new activity gets its extras.
            return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The fragment the activity shows in its content. */
    public static Fragment shown(Activity activity) {
        return ((BaseFragmentActivity) activity).getCurrentFragment();
    }

    /** Lets the main thread run (its clock moving on) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // A real-time limit, since the condition often depends on background threads that the
        // looper's clock does not drive.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Moves the main looper on by 50 ms so posted and delayed work runs, then sleeps 10 ms
            // of real time so background calls can progress between checks.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the app's background calls have ended and their results are delivered. */
    public static void settle() {
        // Loops while a task is running after the idle, so a chain of calls is waited out; it ends
        // only when the set is empty both before and after results are delivered.
        do {
            waitFor(() -> running().isEmpty());
            idle(); // a delivered result may start the next call
        } while (!running().isEmpty());
    }

    private static Set<?> running() {
        synchronized (BaseApiTask.class) {
            // Copies the static set while holding the BaseApiTask class monitor, and callers only
            // ever iterate the copy.
            return new HashSet<>((Set<?>) field("runningTasks"));
        }
    }

    private static Map<?, ?> stored() {
        return (Map<?, ?>) field("storedResults");
    }

    /**
     * get(null) works because the field is static; a missing field fails the test at once.
     */
    private static Object field(String name) {
        try {
            Field field = BaseApiTask.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the screen (or its last dialog) shows the text. */
    public static void waitForText(Activity activity, String text) {
        waitFor(() -> screen(activity).contains(text));
    }

    /** The texts of the activity and of its dialog in front, as the start command prints them. */
    public static String screen(Activity activity) {
        // The dialog's texts are added only while it shows, so a dismissed latest dialog adds
        // nothing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return Start.screen(activity) + (dialog != null && dialog.isShowing()
                ? Start.text(dialog.getWindow().getDecorView()) : "");
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }

    /**
     * Sets the text without idling; the screen reads it when a button is clicked afterwards.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Presses the digit keys of the on-screen keyboard. */
    public static void keys(Activity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            // Looks up button_<digit> by name; a character with no such id gives 0, so click()
            // fails its assertNotNull.
            click(activity, activity.getResources().getIdentifier("button_" + digit, "id", activity.getPackageName()));
        }
    }

    /** Clicks the visible view (in the activity or its dialog in front) that shows the text. */
    public static void clickText(Activity activity, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog in front is searched first, then the activity, so text behind a dialog is
        // found only when the dialog does not show it.
        View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        if (view == null) {
            view = find(activity.getWindow().getDecorView(), text);
        }
        assertNotNull("nothing shows " + text, view);
        view.performClick();
        idle();
    }

    public static MaterialDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Throws ClassCastException if the latest dialog is not a MaterialDialog.
        return (MaterialDialog) dialog;
    }

    public static void press(DialogAction action) {
        dialog().getActionButton(action).performClick();
        idle();
    }

    private static View find(View view, String text) {
        // Depth-first; a view that is not visible hides its whole subtree, and the text must match
        // exactly.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A terminal registered through the app's own API calls for a store (the admin is created when
     * the store has none), its secret stored under {@link #PIN} as the wizard does; then the PIN
     * login of the start: returns the home screen.
     */
    public static Activity loggedIn(String vatId, String triCode, String partnerPin, long storeId,
            String adminEmail, String adminPassword) {
        String did = Prefs.getDeviceId();
        ReqRegister partner = new ReqRegister(vatId, triCode, partnerPin);
        String passHash = Hash.hash(adminPassword);
        String sik;
        // With an admin e-mail the store's admin is created along with the registration; without
        // one, the registration is signed with the existing admin password's hash, a nonce and the
        // device id.
        if (adminEmail != null) {
            sik = ApiUtils.server().terminalRegister(new ReqDeviceAdminReg(adminEmail, passHash, did, storeId, partner)).getSik();
        } else {
            long nonce = System.currentTimeMillis();
            sik = ApiUtils.server().terminalRegister(Utils.computeSha256(passHash, nonce, did), nonce,
                    new ReqDeviceReg(passHash, did, storeId, partner)).getSik();
        }
        // Storing the returned secret under PIN lets the main screen's PIN login use it.
        Prefs.storeSecret(sik, PIN);
        Activity main = launch(MainActivity.class, null);
        keys(main, PIN);
        // Home is started only after the PIN login has been answered.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main);
    }

    /** The store with an admin in stubs/data/backend.json. */
    public static Activity loggedIn() {
        return loggedIn("12345678", "BNR", "1234", 101, null, "Heslo123");
    }

    public static Activity loggedInB2b() {
        // The store used by loggedInB2b(), registered together with its own admin.
        return loggedIn("87654321", "KAN", "5678", 201, "admin@kantyna.example", "Tajne123");
    }

    public static Intent fragment(Class<? extends Activity> host, Class<?> fragment) {
        // Carries the fragment's class name in the "fragment" extra of an intent for the host
        // activity.
        return new Intent(RuntimeEnvironment.getApplication(), host).putExtra("fragment", fragment.getName());
    }
}
