/*
 * Final registration screen: it shows the terminal id of the current device login and labels Next
 * by whether the selected branch is an admin branch. On Next, an admin branch goes to HomeActivity
 * and any other branch goes to the waiter listing, which receives the password hash kept under
 * "data". The wizard activity is then finished.
 */
package cz.quatano.trc.fragment.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import cz.quatano.trc.App;
import cz.quatano.trc.R;
import cz.quatano.trc.activity.HomeActivity;
import cz.quatano.trc.activity.RotationEnabledActivity;
import cz.quatano.trc.api.model.Branch;
import cz.quatano.trc.fragment.base.BaseBranchSelectedFragment;
import cz.quatano.trc.fragment.base.BaseFragment;

/**
 * The wizard has been completed
 */

public class W5ConfirmFragment extends BaseBranchSelectedFragment implements BaseFragment.NoUpButton {

  @BindView(R.id.terminal_id)
  TextView mTerminalId;

  /**
   * The pass hash is stored under "data". It is handed to W6WaitersFragment when a
   * non-admin branch finishes the wizard.
   */
  public static Bundle putArguments(final String passHash, Branch branch, Bundle args) {
    args.putParcelable("branch", branch);
    args.putString("data", passHash);

    return args;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitleRes(R.string.wizard_title_confirm);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup parent,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_w5_confirm, parent, false);
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Both the label and the destination come from isAdmin(), so they stay consistent: continue
    // for an admin branch, add waiters otherwise.
    if (getBranch().isAdmin()) {
      mNextButton.setText(R.string.wizard_continue);
    } else {
      mNextButton.setText(R.string.wizard_add_waiters);
    }

    // Reads the device login directly, so it must already be set; W4DevicePinFragment starts this
    // screen only after isDeviceLoggedIn() returns true.
    mTerminalId.setText(App.getInstance().deviceLogin.getTerminalId());
  }

  /**
   * Finish wizard. Starts the home activity for an admin branch, the waiter listing otherwise
   */
  @Override
  public void onNextClick() {
    super.onNextClick();

    Intent result = getBranch().isAdmin() ? new Intent(getActivity(), HomeActivity.class) :
        RotationEnabledActivity.newFragmentIntent(getActivity(), W6WaitersFragment.class, W6WaitersFragment.withData
            (getArguments().getString("data"), new Bundle()));
    startActivity(result);
    // Finishing removes the wizard activity, so Back from the next activity does not return here.
    getActivity().finish();
  }
}
