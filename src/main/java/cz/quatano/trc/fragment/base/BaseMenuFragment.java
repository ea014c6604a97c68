package cz.quatano.trc.fragment.base;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
 * a menu item reaches a(MenuItem), because drawerToggle stays null until then.
 */
public class BaseMenuFragment extends BaseFragment {
    private ActionBarDrawerToggle drawerToggle;
    private View contentView;
    private boolean navigationLearned;
    private boolean restored;
    protected DrawerLayout drawerLayout;

    @Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // The preference defaults to true when absent.
        navigationLearned = PreferenceManager
                .getDefaultSharedPreferences(g())
                .getBoolean("navigation_learned", true);

        // Remembers recreation from saved state, so the first-use drawer call in setupDrawer is
        // not repeated after rotation.
        if (savedInstanceState != null)
            restored = true;
    }

    @Override
    public final void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        l();
    }

    public final void setupDrawer(final DrawerLayout drawerLayout) {
        contentView = g().findViewById(R.id.content);
        this.drawerLayout = drawerLayout;
        // Drawer shadow
        Drawable shadow = drawerLayout.getResources().getDrawable(R.drawable.drawer_shadow);
        if (!DrawerLayout.a) {
            drawerLayout.i = shadow;
            drawerLayout.a();
            drawerLayout.invalidate();
        }
        ((AppCompatActivity) g()).e().a().a(true);

        drawerToggle = new ActionBarDrawerToggle(g(), drawerLayout) {
            @Override
            public final void b(View drawerView) {
                super.b(drawerView);
                // Drawer callbacks are ignored while j() is false.
                if (!BaseMenuFragment.this.j())
                    return;
                BaseMenuFragment.this.g().c();
            }

            @Override
            public final void a(View drawerView) {
                super.a(drawerView);
                if (!BaseMenuFragment.this.j())
                    return;

                // The first open marks navigation as learned and persists it with apply().
                if (!navigationLearned) {
                    navigationLearned = true;
                    PreferenceManager.getDefaultSharedPreferences(BaseMenuFragment.this.g())
                            .edit()
                            .putBoolean("navigation_learned", true)
                            .apply();
                }

                BaseMenuFragment.this.g().c();
            }
        };

        // Runs only for users who have not learned navigation, and never on a restored instance.
        if (!navigationLearned && !restored)
            this.drawerLayout.e(contentView);

        // Deferred to the view's message queue, so it runs after the current setup finishes.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.a();
            }
        });
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refresh the toggle after a configuration change
        if (!drawerToggle.c) {
            drawerToggle.a = drawerToggle.c();
        }
        drawerToggle.a();
    }

    @Override
    public final void a(Menu menu, MenuInflater inflater) {
        if (drawerLayout != null) {
            if (drawerLayout != null) {
                DrawerLayout.g(contentView);
            }
        }
        super.a(menu, inflater);
    }

    @Override
    public final boolean a(MenuItem item) {
        // The home item goes to the toggle only when drawerToggle.b is true. Otherwise base
        // handling applies.
        if (item != null && item.getItemId() == android.R.id.home && drawerToggle.b) {
            drawerToggle.b();
            return true;
        }
        return super.a(item);
    }

    @Override
    protected final boolean usesEventBus() {
        // Drawer screens do not register with the event bus.
        return false;
    }
}
