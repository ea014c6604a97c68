/*
 * Base activity that shows one fragment in a shared content layout. onCreate inflates that layout
 * through inflateContentView, binds the optional watermark and ad bar with ButterKnife, and on a
 * fresh start adds the fragment named by the intent's "fragment" extra, or by getFragmentClass,
 * with the "arguments" bundle. newFragmentIntent and createIntent write those extras,
 * getCurrentFragment reads back what sits in the container, and up navigation pops the back stack
 * before it finishes the activity.
 */
package cz.quatano.trc.activity.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.quatano.trc.Prefs;
import cz.quatano.trc.R;
import cz.quatano.trc.activity.MainActivity;
import cz.quatano.trc.fragment.payback.PaybackSubSettings;

/**
 * The base activity containing fragment to display. Handles proper replacing and back stack.
 */
public class BaseFragmentActivity extends BaseActivity {

    @BindView(R.id.activity_content_watermark)
    public ImageView mWatermark;

    @BindView(R.id.activity_content_adbar)
    LinearLayout mAdBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(inflateContentView());

        getSupportActionBar().setElevation(0.0F);

        // On recreation the FragmentManager restores the fragment itself, so adding another here
        // would stack a duplicate in the container.
        if (savedInstanceState == null && getCurrentFragment() == null) {
            Bundle args = getIntent().getBundleExtra("arguments");

            String name = null;

            if (getIntent().hasExtra("fragment"))
                name = getIntent().getStringExtra("fragment");
            else {
                Class<? extends Fragment> fClass = getFragmentClass();
                if (fClass != null)
                    name = fClass.getName();
            }

            Fragment fragment = Fragment.instantiate(this, name);
            if(args != null)
                fragment.setArguments(args);

            // The fragment's class name serves as its tag.
            getSupportFragmentManager().beginTransaction().add(R.id.activity_content_activity_container,
                    fragment,
                    fragment.getClass().getName()).commit();
        }
    }

    public final void setAdBarVisible(boolean visible) {
        // The ad bar is bound as optional, so it is null when the layout lacks that view.
        if (mAdBar != null)
            mAdBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static Intent newFragmentIntent(Context context, Class<? extends Fragment> fragment, Bundle args,
            Class<? extends BaseFragmentActivity> activityClz) {
        // Only the class name is stored, so the fragment must be re-creatable by
        // Fragment.instantiate from its name.
        return new Intent(context, activityClz).putExtra("fragment", fragment.getName())
                .putExtra("arguments", args);
    }

    public final Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.activity_content_activity_container);
    }

    @SuppressLint("InflateParams")
    public ViewGroup inflateContentView() {
        // The layout is inflated without a parent and bound before setContentView; an override
        // must still contain activity_content_activity_container, because onCreate adds the
        // fragment there.
        ViewGroup contentLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_content_base, null);
        ButterKnife.bind(this, contentLayout);

        return contentLayout;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            // handleNavigateUp currently always returns true, so super only sees items other than
            // home.
            if (handleNavigateUp())
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Last resort for up navigation
     *
     * @return true, the navigation is always handled here
     */
    public boolean handleNavigateUp() {
        // PaybackSubSettings handles up itself through onCancelled. Otherwise the activity
        // finishes when popBackStackImmediate() returns false.
        if (getCurrentFragment() instanceof PaybackSubSettings) {
            PaybackSubSettings settings = (PaybackSubSettings) getCurrentFragment();
            settings.onCancelled();
            return true;
        }

        if (!getSupportFragmentManager().popBackStackImmediate())
            finish();
        return true;

    }

    public Class<? extends Fragment> getFragmentClass() {
        return null;
    }

    @Deprecated
    public final void replaceFragment(final Fragment fragment, final boolean addToBackStack, final boolean
            allowLossAsException) {
        // The tag and the back-stack entry name are both the fragment's class name.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_content_activity_container, fragment, fragment.getClass().getName());

        if (addToBackStack)
            transaction.addToBackStack(fragment.getClass().getName());

        try {
            transaction.commit();
        }
        catch (IllegalStateException exception) {
            // Example: a call with allowLossAsException false that fails after state is saved
            // posts one retry with true; if that retry also fails, the stack trace is printed and
            // no further retry runs.
            if (allowLossAsException)
                exception.printStackTrace();
            else
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        replaceFragment(fragment, addToBackStack, true);
                    }
                });
        }
    }

    /**
     * Starts the app over from its first screen (registration when no secret is stored).
     */
    public final void restart() {
        // No registration check happens here; redirectToStart picks the screen from the login
        // state.
        redirectToStart();
    }

    public final void restartRegistration() {
        // The secret is cleared before the restart, so the first screen starts without it.
        Prefs.clearSecret();
        restart();
    }

    /**
     * See BaseActivity.active.
     */
    public final void setActive(boolean active) {
        this.active = active;
    }

    public static Intent createIntent(Context context, Class<? extends Fragment> fragment) {
        // Targets MainActivity with no fragment arguments.
        return newFragmentIntent(context, fragment, null, MainActivity.class);
    }
}
