/*
 * Drives the navigation drawer menu. It shows the terminal id, hides the payback item for B2B
 * terminals, and routes item clicks either to screens or to auth dialogs, closing the drawer
 * afterwards. The admin and payback dialogs report back through onResult with request codes 0 and
 * 1, which open settings or payback with the entered password. onCancelled asks about a password
 * reset under request code 53534. Confirming it in onPositive opens the reset dialog, and
 * onSuccess then shows a notice.
 */
package cz.quatano.trc.fragment.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cz.quatano.trc.App;
import cz.quatano.trc.R;
import cz.quatano.trc.activity.NoBarActivity;
import cz.quatano.trc.activity.RotationEnabledActivity;
import cz.quatano.trc.dialog.AdminAuthDialog;
import cz.quatano.trc.dialog.AdminPasswordResetDialog;
import cz.quatano.trc.dialog.PaybackAuthDialog;
import cz.quatano.trc.dialog.SimpleAlertDialogFragment;
import cz.quatano.trc.fragment.base.BaseMenuFragment;
import cz.quatano.trc.fragment.payback.PaybackFragment;
import cz.quatano.trc.fragment.report.StatementFragment;
import cz.quatano.trc.fragment.settings.SettingsFragment;
import cz.quatano.trc.fragment.transactions.TransactionsFragment;
import cz.mibebex.intent.IntentUtil;

/**
 * Class represents fragment which contains application navigation menu.
 *
 */

public class MenuFragment extends BaseMenuFragment implements AdminAuthDialog.DialogResultListener, AdminPasswordResetDialog.DialogResultListener, PaybackAuthDialog.DialogResultListener, SimpleAlertDialogFragment.DialogResultListener
{

    @BindView(R.id.terminal_id)
    TextView        mTerminalId;
    @BindView(R.id.payback)
    TextView        mPayback;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mTerminalId.setText(App.getInstance().deviceLogin.getTerminalId());
        // The null check comes first, so a terminal with no type keeps the payback item visible.
        if (App.getInstance().deviceLogin.getTerminalType() != null && App.getInstance().deviceLogin.getTerminalType().equals("B2B")) {
            mPayback.setVisibility(View.GONE);
        }
    }

    /**
     * Method that reacts on call button clicks and dials the number shown on the button.
     *
     * @param b
     *            Button containing phone number.
     */
    @OnClick(R.id.call_button)
    public void onCallClick(Button b)
    {
        // Keeps only digits and plus signs; for example, button text "Tel: +12 34-56" becomes
        // "+123456" before dialing.
        IntentUtil.dial(getActivity(), b.getText().toString().replaceAll("[^0-9+]", ""));
    }

    /**
     * Method is called after user clicks menu item.
     *
     * @param v
     *            View of the item.
     */
    @OnClick({R.id.payback, R.id.payment, R.id.transactions, R.id.report, R.id.admin, R.id.about})
    public void onItemClicked(View v)
    {
        // Bound ids with no case below, such as payment, only reach the drawer close after the
        // switch.
        switch (v.getId())
        {
            case R.id.about:
                startActivity(NoBarActivity.createIntent(getActivity(), AboutFragment.class));
                break;

            case R.id.transactions:
                startActivity(NoBarActivity.createIntent(getActivity(), TransactionsFragment.class));
                break;

            case R.id.payback:
                // Request code 1 comes back in onResult and opens the payback screen.
                new PaybackAuthDialog().setTargetWithRequestCode(this, 1).show(getFragmentManager());
                break;
            case R.id.report:
                startActivity(NoBarActivity.createIntent(getActivity(), StatementFragment.class));
                break;

            case R.id.admin:
                // Request code 0 comes back in onResult and opens the settings screen.
                new AdminAuthDialog().setTargetWithRequestCode(this, 0).show(getFragmentManager());
                break;
        }
        // Runs for every clicked item, including those that only open a dialog.
        drawerLayout.closeDrawers();
    }

    @Override
    public final void onResult(int requestCode, String pass)
    {
        // The request code 0 opens settings, 1 opens payback, both receiving the entered
        // password as arguments.
        switch (requestCode)
        {
            case 0:
                startActivity(RotationEnabledActivity.newFragmentIntent(getActivity(), SettingsFragment.class, SettingsFragment
                        .withPass(pass, new Bundle())));
                break;
            case 1:
                startActivity(RotationEnabledActivity.newFragmentIntent(getActivity(), PaybackFragment.class, SettingsFragment
                        .withPass(pass, new Bundle())));
                break;
        }
    }

    @Override
    public final void onSuccess()
    {
        // Single-button notice telling the user the password reset was sent.
        new SimpleAlertDialogFragment()
                .setMessageRes(R.string.password_reset_sent)
                .setPositiveRes(android.R.string.ok)
                .show(getFragmentManager());
    }

    @Override
    public final void onPositive(int requestCode)
    {
        // Only the reset question uses 53534; confirming it opens the reset dialog, which targets
        // this fragment with request code 0.
        switch (requestCode)
        {
            case 53534:
                new AdminPasswordResetDialog()
                        .setTargetWithRequestCode(this, 0)
                        .show(getFragmentManager());
        }
    }

    @Override
    public final void onNegative()
    {
        // Nothing to do on a negative answer
    }

    @Override
    public final void onCancelled()
    {
        // Puts the logged-in device's e-mail into the reset question, and targets this fragment
        // with 53534 so a confirm lands in onPositive.
        new SimpleAlertDialogFragment()
                .setTitleRes(R.string.password_reset_title)
                .setMessage(getString(R.string.password_reset_question, App.getInstance().deviceLogin.getEmail()))
                .setPositiveRes(R.string.password_reset_confirm)
                .setNegativeRes(R.string.dialog_cancel)
                .setTargetWithRequestCode(this, 53534)
                .show(getFragmentManager());
    }

    @Override
    public final void onError(Bundle data)
    {
        // Passes the error data unchanged to the base fragment's error handling.
        handleErrorBundle(data);
    }

}
