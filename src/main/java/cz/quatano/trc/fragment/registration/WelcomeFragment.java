/*
 * Shows the welcome screen and, on Next, checks the device's NFC status before opening the terms
 * of use. With NFC enabled it goes straight on. Otherwise a SimpleAlertDialogFragment explains the
 * problem and answers through onPositive or onNegative. Opening the terms finishes this activity.
 */
package cz.quatano.trc.fragment.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import cz.quatano.trc.R;
import cz.quatano.trc.activity.MainActivity;
import cz.quatano.trc.activity.base.BaseFragmentActivity;
import cz.quatano.trc.dialog.SimpleAlertDialogFragment;
import cz.quatano.trc.fragment.base.BaseFragment;
import cz.quatano.trc.fragment.transactions.TermsOfUseFragment;
import cz.quatano.trc.utils.Utils;

public class WelcomeFragment extends BaseFragment implements BaseFragment.NoUpButton,
        SimpleAlertDialogFragment.DialogResultListener {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_welcome, container, false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // Hides the action bar and two containers of the host activity's layout for this screen;
        // the cast requires a BaseFragmentActivity host.
        super.onActivityCreated(savedInstanceState);
        hideView(R.id.local_home_container);
        hideView(R.id.fill);

        ((BaseFragmentActivity) getActivity()).getSupportActionBar().hide();
    }

    /**
     * Looks the id up in the whole activity rather than in this fragment's view, and skips any id
     * the current layout lacks.
     */
    private void hideView(int id) {
        Activity activity = getActivity();

        View view = activity.findViewById(id);
        if(view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.next)
    public void onNextClick() {
        // A status with no case here does nothing.
        switch (Utils.getNfcStatus()) {
            case ENABLED:
                openTermsOfUse();
                break;

            case DISABLED:
                // With NFC disabled, the negative button opens the NFC settings and the positive
                // button continues anyway.
                SimpleAlertDialogFragment f = new SimpleAlertDialogFragment()
                        .setMessageRes(R.string.welcome_nfc_disabled)
                        .setNegativeRes(R.string.welcome_nfc_settings)
                        .setPositiveRes(R.string.welcome_continue)
                        .setTargetWithRequestCode(this, 2);
                f.show(getFragmentManager());
                break;

            case NOT_SUPPORTED:
                // With NFC unsupported, the only choice offered is to continue.
                f = new SimpleAlertDialogFragment()
                        .setMessageRes(R.string.welcome_nfc_unsupported)
                        .setPositiveRes(R.string.welcome_continue)
                        .setTargetWithRequestCode(this, 1);
                f.show(getFragmentManager());
                break;
        }
    }

    private void openTermsOfUse() {
        Intent intent = MainActivity.createIntent(getActivity(), TermsOfUseFragment.class);
        startActivity(intent);
        // Finishing means that Back from the terms does not return to this screen.
        getActivity().finish();
    }

    @Override
    public final void onPositive(int requestCode) {
        // The request code is ignored, so Continue in either NFC dialog leads to the terms.
        openTermsOfUse();
    }

    @Override
    public final void onNegative() {
        // This fragment stays open, so the user can come back from the settings and press Next
        // again to recheck NFC.
        startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
    }
}
