/*
 * Gives menu screens a navigation drawer whose action-bar toggle is created in setupDrawer. The
 * first time the drawer opens, a "navigation_learned" preference is saved. While that preference
 * is stored as false, setupDrawer opens the drawer for a fragment that was not restored from saved
 * state. Menu building and item handling are final and route the home item to the toggle. These
 * screens stay off the event bus.
 */
package cz.quatano.trc.fragment.base;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import cz.quatano.trc.R;

/**
 * Base for screens with a navigation drawer. setupDrawer must run before a configuration change or
 * a menu item reaches onOptionsItemSelected, because drawerToggle stays null until then.
 */
public class BaseMenuFragment extends BaseFragment {
    private ActionBarDrawerToggle drawerToggle;
    private View contentView;
    /**
     * Read from the default shared preferences. A missing key reads as true, so the drawer opens
     * by itself only when the key was stored as false.
     */
    private boolean navigationLearned;
    /**
     * True when the fragment was recreated from saved state, which stops the drawer from opening
     * by itself.
     */
    private boolean restored;
    /**
     * Set by setupDrawer and null until then.
     */
    protected DrawerLayout drawerLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigationLearned = PreferenceManager
                .getDefaultSharedPreferences(getActivity())
                .getBoolean("navigation_learned", true);

        if (savedInstanceState != null)
            restored = true;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables menu callbacks for every menu fragment, so onOptionsItemSelected reaches the
        // drawer toggle even without InfoButton.
        setHasOptionsMenu(true);
    }

    public final void setupDrawer(final DrawerLayout drawerLayout) {
        contentView = getActivity().findViewById(R.id.content);
        this.drawerLayout = drawerLayout;
        // Drawer shadow
        Drawable shadow = drawerLayout.getResources().getDrawable(R.drawable.drawer_shadow);
        drawerLayout.setDrawerShadow(shadow, GravityCompat.START);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public final void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks are ignored while isAdded() is false.
                if (!BaseMenuFragment.this.isAdded())
                    return;
                // Rebuilds the options menu so its items can follow the drawer state.
                BaseMenuFragment.this.getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public final void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!BaseMenuFragment.this.isAdded())
                    return;

                // Saves the flag once; later openings skip the write.
                if (!navigationLearned) {
                    navigationLearned = true;
                    PreferenceManager.getDefaultSharedPreferences(BaseMenuFragment.this.getActivity())
                            .edit()
                            .putBoolean("navigation_learned", true)
                            .apply();
                }

                BaseMenuFragment.this.getActivity().supportInvalidateOptionsMenu();
            }
        };

        // Example: with the key stored as false and no saved state, the drawer opens. After a
        // rotation, restored is true and the drawer stays closed.
        if (!navigationLearned && !restored)
            this.drawerLayout.openDrawer(contentView);

        // syncState is posted to the drawer's message queue so it runs after layout and any
        // restored open state, which keeps the indicator in line with the drawer.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
        // The toggle becomes the drawer's listener, and that is what calls the onDrawerOpened and
        // onDrawerClosed overrides above.
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refresh the toggle after a configuration change
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Final and adds nothing, so subclasses cannot add items. An InfoButton subclass still
        // gets the info item from the base class.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The home item goes to the toggle only while its drawer indicator is enabled. Otherwise base
        // handling applies.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final boolean usesEventBus() {
        // Menu screens never register on the bus, so onResume and onPause skip it.
        return false;
    }
}
