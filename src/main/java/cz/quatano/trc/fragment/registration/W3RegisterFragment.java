/*
 * Third wizard screen, for registering with an email: it collects an email, a password and its
 * retype, and keeps Next enabled only while all three are non-empty. On Next it checks that the
 * passwords match, then checks the email format, hashes the password and replaces itself with
 * W4DevicePinFragment. It passes on the email, the hash, and the branch and registration data it
 * received in its arguments. Because W4 receives an email, it registers the device with the admin
 * request.
 */
package cz.quatano.trc.fragment.registration;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;

import cz.quatano.trc.R;
import cz.quatano.trc.activity.base.BaseFragmentActivity;
import cz.quatano.trc.api.model.Branch;
import cz.quatano.trc.api.model.ReqRegister;
import cz.quatano.trc.fragment.base.BaseBranchSelectedFragment;
import cz.mibebex.hash.Hash;

/**
 * Screen 3 - Let the user input email address, password and its retype.
 */
public class W3RegisterFragment extends BaseBranchSelectedFragment implements TextWatcher {

  @BindView(R.id.email)
  EditText mEmail;
  @BindView(R.id.password)
  EditText mPassword;
  @BindView(R.id.password2)
  EditText mPassword2;

  // What to inflate
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup parent,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_w3_register, parent, false);
  }

  /**
   * Stores the branch and registration data in the arguments under the same keys W4DevicePinFragment uses for
   * them.
   */
  public static W3RegisterFragment newInstance(Branch branch, ReqRegister regData) {
    W3RegisterFragment f = new W3RegisterFragment();
    f.getArguments().putParcelable("branch", branch);
    f.getArguments().putParcelable("regData", regData);
    return f;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitleRes(R.string.wizard_title_register);
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // One watcher serves all three fields, so any edit re-evaluates the Next button through
    // afterTextChanged.
    mPassword.addTextChangedListener(this);
    mPassword2.addTextChangedListener(this);
    mEmail.addTextChangedListener(this);
  }

  /**
   * Check if passwords match and the email is valid
   */
  @Override
  public void onNextClick() {
    super.onNextClick();

    // The mismatch check comes before the email check, so if both are wrong only the retype field
    // shows an error; for example "abc" against "abd" stops here.
    if (!mPassword.getText().toString().equals(mPassword2.getText().toString())) {
      mPassword2.requestFocus();
      mPassword2.setError(getString(R.string.error_password_mismatch));
      return;
    }

    if (!Patterns.EMAIL_ADDRESS.matcher(mEmail.getText()).matches()) {
      mEmail.requestFocus();
      mEmail.setError(getString(R.string.error_email_invalid));
      return;
    }

    // Only the hash leaves this screen; the plain password is not put into the next fragment's
    // arguments.
    String hashedPass = Hash.hash(mPassword.getText().toString());
    // Next screen
    ((BaseFragmentActivity) getActivity()).replaceFragment(
        W4DevicePinFragment.newInstanceWithEmail(mEmail.getText().toString(), hashedPass, getBranch(),
            getRegData()), true, false);
  }

  /**
   * Enable disable next button
   */
  private void updateNextButton() {
    mNextButton.setEnabled((mEmail.getText().length() > 0) && (mPassword.getText().length() > 0)
        && (mPassword2.getText().length() > 0));
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Sets the button state on every resume, including the first one, before any edit has fired
    // afterTextChanged.
    updateNextButton();
  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
  }

  @Override
  public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
  }

  @Override
  public void afterTextChanged(Editable editable) {
    updateNextButton();
  }
}
