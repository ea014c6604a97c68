/*
 * Common fragment base for the app's screens. It wires optional info and up buttons into the
 * action bar, keeps the activity title in step with the visible fragment, warns about low battery,
 * and turns failed Retrofit calls from a result bundle into toasts or one shared error dialog.
 * onResume registers the battery receiver and, unless usesEventBus() returns false, the
 * main-thread bus; onPause undoes both. onViewCreated binds subclass views and the activity's
 * banner, then fills the banner with card logos. The logos come from the cache in App or are
 * fetched on a background thread.
 */
package cz.quatano.trc.fragment.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import cz.quatano.trc.App;
import cz.quatano.trc.Prefs;
import cz.quatano.trc.R;
import cz.quatano.trc.activity.base.BaseFragmentActivity;
import cz.quatano.trc.api.ApiUtils;
import cz.quatano.trc.api.model.ResponseTerminalImages;
import cz.quatano.trc.api.model.TerminalImage;
import cz.quatano.trc.dialog.NetworkErrorDialog;
import cz.quatano.trc.dialog.SimpleAlertDialogFragment;
import cz.quatano.trc.fragment.menu.InfoFragment;

import java.util.List;

import retrofit.RetrofitError;

public class BaseFragment extends Fragment implements NetworkErrorDialog.DialogResultListener {
    /**
     * Last title passed to setScreenTitle. onActivityCreated applies it if it was set before the
     * view existed.
     */
    private String title;
    /**
     * Dialog shown by handleErrorBundle. While it is non-null, this fragment opens no other error
     * dialog; it is cleared when the dialog is dismissed or the fragment pauses.
     */
    private NetworkErrorDialog errorDialog;

    /**
     * Holds the banner view, which lives in the activity window rather than in this fragment's
     * layout.
     */
    class BannerHolder {
        @BindView(R.id.banner)
        LinearLayout mTopBarLayout;
    }

    /**
     * Bound in onViewCreated against the window's decor view.
     */
    private BannerHolder bannerHolder = new BannerHolder();

    /**
     * withPass, getRequestCode and the other argument helpers rely on this bundle existing, so
     * callers add to it rather than replace it.
     */
    public BaseFragment() {
        /* This will ensure that bundle is not null. */
        setArguments(new Bundle());
    }

    /* Implement this to display info button */
    public interface InfoButton {
        /**
         * Value passed to InfoFragment.newInstance, together with the activity title, when the
         * info item is tapped.
         */
        int getInfoId();
    }

    /* Empty interface, implement this to hide up button in action bar */
    public interface NoUpButton { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Menu callbacks are enabled here only for InfoButton implementers, so other fragments
        // never build a menu through this class.
        if (this instanceof InfoButton)
            setHasOptionsMenu(true);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Only InfoButton implementers get the item. onOptionsItemSelected matches clicks on the same
        // R.id.info.
        if (this instanceof InfoButton) {
            menu.add(0, R.id.info, 0, R.string.info)
                    .setIcon(R.drawable.ic_info_black_24dp)
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The info screen receives the current activity title, so it shows the title of the screen
        // it was opened from.
        if (this instanceof InfoButton && item.getItemId() == R.id.info) {
            final InfoButton infoButton = (InfoButton) this;
            ((BaseFragmentActivity) getActivity()).replaceFragment(
                    InfoFragment.newInstance(getActivity().getTitle().toString(), infoButton.getInfoId()), true, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the fields of the runtime subclass, such as the next button of wizard steps,
        // through that subclass's binding class.
        ButterKnife.bind(this, view);
		// The banner sits in the activity layout, so the holder is bound against the whole window,
		// not this fragment's view.
		ButterKnife.bind(bannerHolder, getActivity().getWindow().getDecorView());
        loadCardLogos();
    }

    @Override
    public void onResume() {
        super.onResume();
        final App app = App.getInstance();
        // The flag is cleared before the check, so the warning after a return from the background
        // appears on one resume only.
        if (app.resumedFromBackground) {
            app.resumedFromBackground = false;
            // Threshold 20 with the default message. For example, a device discharging at 15 gets
            // the low battery dialog.
            checkBatteryLevel(20, R.string.low_battery_msg);
        }
        // Registration here must stay paired with the unregister in onPause(). usesEventBus() has to
        // return the same value both times.
        if (usesEventBus()) App.getMainThreadBus().register(this);
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registered on every resume and unregistered in onPause(). An unbalanced unregister throws
        // IllegalArgumentException.
        getActivity().registerReceiver(batteryReceiver, batteryFilter);
    }

    /* Only changes the activity title while this fragment is visible */
    protected final void setScreenTitle(String title) {
        this.title = title;
        // The title is always stored. It is applied only while the view is attached and visible,
        // and onActivityCreated() applies the stored value later.
        if (isAdded()) {
            if (isAdded() &&
                    !isHidden() &&
                    getView() != null &&
                    getView().getWindowToken() != null &&
                    getView().getVisibility() == View.VISIBLE) {
                getActivity().setTitle(this.title);
            }
        }
    }

    /* Set title using String resource */
    protected final void setTitleRes(int titleResId) {
        // Resolves the string through App.getInstance() rather than the activity, then stores or
        // applies it as setScreenTitle does.
        setScreenTitle(App.getInstance().getString(titleResId));
    }

    /* Mock builds skip the battery check */
    public boolean checkBatteryLevel(int level, int messageId) {
        if ("apiProd".toLowerCase().contains("mock"))
            return true;

        // Passing a null receiver registers nothing and only returns the last sticky battery
        // broadcast.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = getActivity().registerReceiver(null, intentFilter);

        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Charging and full statuses both suppress the warning, whatever the level.
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;

        int batteryLevel = getBatteryLevel(batteryStatus);

        // Example: level 15, discharging, threshold 20 shows the dialog and returns false. Level
        // 15 while charging returns true with no dialog.
        if (!charging && batteryLevel < level) {
            new SimpleAlertDialogFragment()
                    .setTitleRes(R.string.low_battery_title)
                    .setMessageRes(messageId)
                    .setPositiveRes(R.string.ok)
                    .show(getFragmentManager());
            return false;
        }
        return true;
    }

    /**
     * Warns only when the level crosses from 20 or more to below 20. For example, 21 then 19 warns
     * once, while 19 then 18 does not. The battery broadcast is sticky, so registering in onResume
     * delivers the current state at once. The last level is kept in App, so the crossing is
     * tracked across fragments.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int currentLevel = getBatteryLevel(intent);
            final App app = App.getInstance();
            if (app.lastBatteryLevel >= 20 && currentLevel < 20)
                checkBatteryLevel(20, R.string.low_battery_msg);
            app.lastBatteryLevel = currentLevel;
        }
    };

    private static int getBatteryLevel(Intent batteryStatus) {
        // Returns the raw level extra, or -1 when the intent lacks it.
        return batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    }

    @Override
    public void onPause() {
        // Unregisters exactly what onResume registered on this same instance.
        getActivity().unregisterReceiver(batteryReceiver);
        if (usesEventBus()) App.getMainThreadBus().unregister(this);
        // Dropping the reference lets the next error open a dialog after resume. The
        // "networkError" tag check still blocks a duplicate that is still on screen.
        errorDialog = null;
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Hides the up arrow for NoUpButton fragments. The cast requires a BaseFragmentActivity
        // host.
        super.onActivityCreated(savedInstanceState);
        ((BaseFragmentActivity) getActivity()).getSupportActionBar()
                .setDisplayHomeAsUpEnabled(!(this instanceof NoUpButton));

        if (title != null)
            getActivity().setTitle(title);
    }

    /* Return the stored request identifier */
    protected final long getRequestCode() {
        // Returns 0 when no code has been stored yet.
        return getArguments().getLong("reqCode", 0);
    }

    /* Store a new request identifier based on the current time and return it */
    protected final long newRequestCode() {
        // The clock value serves as the code, so two calls in the same millisecond return the same
        // code. It is kept in the arguments bundle, so it survives fragment recreation.
        long requestCode = System.currentTimeMillis();
        getArguments().putLong("reqCode", requestCode);
        return requestCode;
    }

    /**
     * Handle error bundle and return true if handled.
     */
    public boolean handleErrorBundle(Bundle deliveryResult) {
        // A null bundle, or one without an "error" key, is not an error; it returns false so the
        // caller handles the result.
        if (deliveryResult != null && deliveryResult.containsKey("error")) {
            RetrofitError error = (RetrofitError) deliveryResult.getSerializable("error");
            assert error != null;
            switch (error.getKind()) {
                case HTTP:
                    // The subclass or activity gets the first say through handleHttpError. A new
                    // dialog is built only if neither handles the error and no "networkError"
                    // dialog from this or another fragment is showing. This branch returns true
                    // either way.
                    if (!handleHttpError(error, error.getResponse().getStatus())
                            && errorDialog == null
                            && getFragmentManager().findFragmentByTag("networkError") == null) {
                        RestError restError;
                        try {
                            // Reads the server's JSON error body into RestError.
                            restError = (RestError) error.getBodyAs(RestError.class);
                        } catch (RuntimeException e) { // not JSON, e.g. a proxy's HTML page
                            restError = null;
                        }
                        int status = error.getResponse().getStatus();
                        // Example: a 409 with body {"message":"taken"} formats
                        // login_err_already_exist with "taken". A 500 with an HTML body formats
                        // decode_code_failed with the HTTP reason phrase.
                        int messageId = status == 409
                                ? R.string.login_err_already_exist
                                : R.string.decode_code_failed;
                        String message = getString(messageId, restError == null
                                ? error.getResponse().getReason()
                                : restError.message);
                        // Uses the shared "networkError" tag so later errors from any fragment
                        // find this dialog and skip showing another. Its result returns to this
                        // fragment under the fixed request code.
                        errorDialog = new NetworkErrorDialog()
                                .setMessage(message)
                                .setTargetWithRequestCode(this, 522346765)
                                .setTag("networkError")
                                .show(getFragmentManager());
                    }
                    return true;
                case CONVERSION:
                    // A response that cannot be parsed produces only a toast, with no dialog.
                    Toast.makeText(getActivity(), "Parse Error", Toast.LENGTH_SHORT).show();
                    return true;
                case NETWORK:
                    // Same duplicate guard as the HTTP branch, but with a generic title and
                    // message because there is no response to read.
                    if (errorDialog == null && getFragmentManager().findFragmentByTag("networkError") == null) {
                        errorDialog = new NetworkErrorDialog()
                                .setTitleRes(R.string.error_dialog_title)
                                .setMessageRes(R.string.error_dialog_msg)
                                .setTargetWithRequestCode(this, 522346765)
                                .setTag("networkError")
                                .show(getFragmentManager());
                    }
                    return true;
                case UNEXPECTED:
                    // Unexpected failures are rethrown to the caller rather than shown.
                    throw error;
            }
        }
        return false;
    }

    /**
     * Handle http error here, or do nothing and it is handled in parent activity.
     *
     * @return if true, {@link #handleErrorBundle(Bundle)} won't show error dialog
     */
    public boolean handleHttpError(RetrofitError error, int statusCode) {
        // By default this asks the host activity, and its answer decides whether handleErrorBundle
        // shows the dialog.
        return ((BaseFragmentActivity) getActivity()).handleErrorCode(statusCode);
    }

    @Override
    public final void onDialogDismissed() {
        // Called when the dialog closes, so the next error may open a new one.
        errorDialog = null;
    }

    protected final void finishIfUnavailable() {
        // Pops the top back-stack entry synchronously. If there is nothing to pop, the activity
        // itself is finished.
        if (!getActivity().getSupportFragmentManager().popBackStackImmediate())
            getActivity().finish();
    }

    private void showCardLogos() {
        // Reads the App-wide cache rather than a response, so the method works both when called
        // directly from loadCardLogos and after the download.
        final List<TerminalImage> terminalImages = App.getInstance().terminalImages;
        // Returns early when the fragment has no activity, the window has no banner, or nothing is
        // cached. For example, the download may finish after the fragment has left.
        if (getActivity() == null || bannerHolder.mTopBarLayout == null || terminalImages == null) {
            return;
        }
        LinearLayout bannerLayout = bannerHolder.mTopBarLayout;
        bannerLayout.removeAllViews();
        // Each logo gets weight 1 out of a sum equal to the list size. For example, 4 images share
        // the banner width in quarters.
        bannerLayout.setWeightSum(terminalImages.size());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        for (TerminalImage image : terminalImages) {
            String imageUrl = image.getUrl();
            if (imageUrl == null) {
                continue;
            }
            FragmentActivity activity = getActivity();
            ImageView imageView = new ImageView(activity);
            imageView.setAdjustViewBounds(true);
            int padding = getResources().getDimensionPixelSize(R.dimen.no_padding);
            int verticalPadding = getResources().getDimensionPixelSize(R.dimen.medium_vertical_padding);
            imageView.setPadding(0, verticalPadding, padding, verticalPadding);
            imageView.setLayoutParams(params);
            bannerLayout.addView(imageView);
            // Picasso loads the image asynchronously and scales it to fit inside the view's
            // bounds.
            ApiUtils.picasso().load(imageUrl).fit().centerInside().into(imageView);
        }
    }

    private void showDefaultBanner() {
        if (getActivity() == null || bannerHolder.mTopBarLayout == null) {
            return;
        }
        LinearLayout bannerLayout = bannerHolder.mTopBarLayout;
        bannerLayout.removeAllViews();
        bannerLayout.setWeightSum(2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        // Only the logo layout is added, replacing any card logos shown before.
        View logoView = View.inflate(getActivity(), R.layout.cheya_logo, null);
        bannerLayout.addView(logoView);
    }

    public void loadCardLogos() {
        List<TerminalImage> terminalImages = App.getInstance().terminalImages;
        // A non-empty cache from an earlier download is used at once, with no network call.
        if (terminalImages != null && !terminalImages.isEmpty()) {
            showCardLogos();
            return;
        }
        // The default banner shows while the logos download and stays if the download fails.
        showDefaultBanner();
        // Both requests run on a plain background thread, so the network calls stay off the UI
        // thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    final ResponseTerminalImages response =
                            ApiUtils.server(ApiUtils.getDeviceTokenHeader()).getTerminalImages();
                    // Cached in App so fragments created later show the logos without another
                    // download.
                    App.getInstance().terminalImages = response.getCardImages();
                    // The UI update is skipped when getActivity() returns null. Otherwise it runs on the UI
                    // thread.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null or empty list from the server falls back to the default
                                // banner.
                                List<TerminalImage> images = response.getCardImages();
                                if (images != null && !images.isEmpty()) {
                                    showCardLogos();
                                } else {
                                    showDefaultBanner();
                                }
                            }
                        });
                    }
                    // The ad of the card screen (App.getAds) is kept as JSON under "ads".
                    Prefs.setAdsJson(new Gson().toJson(ApiUtils.server().ads()));

                } catch (Exception e) {
                    // The default banner stays when the download fails
                }
            }
        };
        thread.start();
    }

    /* By default every fragment is using event bus */
    protected boolean usesEventBus() {
        // Returning false skips both the register in onResume() and the unregister in onPause().
        return true;
    }

    /* Error body returned by the server */
    class RestError {
        /**
         * Filled by Gson from the "message" key of an HTTP error body.
         */
        @SerializedName("message")
        public String message;
    }

}
