/*
 * Main screen for a logged-in device: MainActivity's flow inside a drawer layout with a menu
 * fragment. It sends a device that is not logged in to MainActivity and shows the update dialog
 * once when the login reports a new version. Back closes the open drawer first; otherwise it goes
 * back, and during an external payment it tells the listener the payment was cancelled.
 */
package cz.quatano.trc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.quatano.trc.App;
import cz.quatano.trc.R;
import cz.quatano.trc.fragment.base.BaseMenuFragment;

public class HomeActivity extends MainActivity
{
    @BindView(R.id.drawer_layout) DrawerLayout mDrawer;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Starts MainActivity and finishes when there is no real login; startup below still runs
        // in this call.
        if (!App.getInstance().isDeviceLoggedIn())
        {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        BaseMenuFragment menu = (BaseMenuFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_menu);
        // The drawer is handed to the menu fragment after binding, so the fragment's toggle
        // controls it.
        menu.setupDrawer((DrawerLayout) findViewById(R.id.drawer_layout));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // While the drawer is open the options menu is emptied, so toolbar actions do not show
        // over it.
        if (mDrawer.isDrawerOpen(Gravity.LEFT))
        {
            menu.clear();
            return true;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The flag is cleared before the dialog opens, so it appears only once for each login that
        // reports a new version.
        if (App.getInstance().deviceLogin.isNewVersion())
        {
            App.getInstance().deviceLogin.setNewVersion(false);
            showUpdateDialog(false);
        }
    }

    @Override
    public final ViewGroup inflateContentView()
    {

        return (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_home, null);
    }

    @Override
    public boolean handleNavigateUp()
    {
        // The menu button (home) opens the drawer here: MenuFragment's toggle gets it.
        return false;
    }

    @Override
    public void onBackPressed()
    {
        if (mDrawer.isDrawerOpen(Gravity.LEFT))
        {
            mDrawer.closeDrawers();
        }
        else
        {
            super.onBackPressed();

            App app = App.getInstance();
            // Only during an external payment: ExternalIntentHandleActivity answers the cancel by
            // returning RESULT_CANCELED to the calling app.
            if(app.amountFlag.equals("flag_external_amount"))
            {
                if(app.paymentListener != null)
                {
                    app.paymentListener.onPaymentCanceled();
                }
            }
        }
    }

    public final boolean hasActionBar()
    {
        return false;
    }
}
