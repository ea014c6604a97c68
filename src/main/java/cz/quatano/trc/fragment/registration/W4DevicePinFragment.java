/*
 * Fourth wizard screen: it validates a four-character device PIN and its retype, then runs a
 * two-step exchange with the server before moving on to W5ConfirmFragment. If the arguments hold
 * no sik, it starts DeviceRegTask. The registration result stores the sik and re-enters
 * onNextClick, which then starts the PIN login task. The login result re-enters onNextClick again,
 * which moves on once the app reports the device as logged in. Results arrive through the event
 * bus in onResult or are collected in onResume, in both cases under the fixed id 0. updateUi
 * disables Next and shows progress while either task runs.
 */
package cz.quatano.trc.fragment.registration;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.squareup.otto.Subscribe;

import cz.quatano.trc.App;
import cz.quatano.trc.Prefs;
import cz.quatano.trc.R;
import cz.quatano.trc.activity.RotationEnabledActivity;
import cz.quatano.trc.activity.base.BaseFragmentActivity;
import cz.quatano.trc.api.BaseApiTask;
import cz.quatano.trc.api.model.Branch;
import cz.quatano.trc.api.model.ReqDeviceAdminReg;
import cz.quatano.trc.api.model.ReqDeviceLogin;
import cz.quatano.trc.api.model.ReqDeviceReg;
import cz.quatano.trc.api.model.ReqRegister;
import cz.quatano.trc.api.model.Sik;
import cz.quatano.trc.dialog.SimpleAlertDialogFragment;
import cz.quatano.trc.fragment.base.BaseBranchSelectedFragment;
import cz.quatano.trc.utils.Utils;

import retrofit.RetrofitError;

/**
 * Screen 4 - Let the user specify device PIN
 */
public class W4DevicePinFragment extends BaseBranchSelectedFragment implements TextWatcher,
    SimpleAlertDialogFragment.DialogResultListener {

  /**
   * Dialog request codes; their values only need to differ so that onPositive can tell the two
   * dialogs apart.
   */
  private static final int DEVICE_ALREADY_EXIST = 754645;
  private static final int RESTART = 432;

  @BindView(R.id.pin)
  EditText mPin;
  @BindView(R.id.pin2)
  EditText mPin2;
  @BindView(R.id.progress)
  ProgressBar mProgress;

  /**
   * Display pin inputs
   * @return Fragment with PIN
   */
  public static W4DevicePinFragment newInstance(final String password, Branch branch,
                                                ReqRegister registrData) {
    W4DevicePinFragment fragment = new W4DevicePinFragment();
    fragment.getArguments().putParcelable("branch", branch);
    fragment.getArguments().putParcelable("regData", registrData);
    fragment.getArguments().putString("password", password);

    return fragment;
  }

  /**
   * Display pin inputs
   * @return Fragment with PIN
   */
  public static W4DevicePinFragment newInstanceWithEmail(final String email,
                                                         final String password, Branch branch,
                                                         ReqRegister registrData) {
    W4DevicePinFragment fragment = new W4DevicePinFragment();
    fragment.getArguments().putParcelable("branch", branch);
    fragment.getArguments().putParcelable("regData", registrData);
    fragment.getArguments().putString("password", password);
    // Here "password" holds the hash from W3RegisterFragment, and the presence of "email" switches
    // registration to the admin request.
    fragment.getArguments().putString("email", email);

    return fragment;
  }

  // What to inflate
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_w4_device_pin, parent, false);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitleRes(R.string.wizard_title_pin);
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mPin.addTextChangedListener(this);
    mPin2.addTextChangedListener(this);
  }

  /**
   * Validate pin. Should be 4 characters and not in black list
   */
  @Override
  public void onNextClick() {
    super.onNextClick();

    // Check length
    if (mPin.getText().length() != 4) {
      // Length is counted in characters, so "12" or "12345" fails here, before the block list or
      // the retype is checked.
      mPin.requestFocus();
      mPin.setError(getString(R.string.error_pin_length));
      return;
    }

    // Check blocked
    if (!Utils.isNotBlocked(mPin.getText().toString())) {
      mPin.requestFocus();
      mPin.setError(getString(R.string.error_pin_blocked));
      return;
    }

    // Not matching

    if (!mPin.getText().toString().equals(mPin2.getText().toString())) {
      mPin2.requestFocus();
      mPin2.setError(getString(R.string.error_pin_mismatch));
      return;
    }

    // This check comes first, so once the app reports a logged-in device, no task is started.
    // Instead the PIN is stored together with the sik, and the wizard activity is replaced by one
    // hosting W5ConfirmFragment with the password hash and branch.
    if (App.getInstance().isDeviceLoggedIn()) {
      Prefs.storeSecret(getSik(), mPin.getText().toString());
      // Start new wizard
      startActivity(RotationEnabledActivity.newFragmentIntent(getActivity(), W5ConfirmFragment.class,
          W5ConfirmFragment.putArguments(getPassword(), getBranch(), new Bundle())));
      // Finish current one
      getActivity().finish();
      return;
    }

    // Register the device if there is no sik yet and the task is not running
    if (getSik() == null && !BaseApiTask.isTaskRunning(DeviceRegTask.class)) {
      ReqDeviceReg ob;
      // An email in the arguments (set by newInstanceWithEmail) selects the admin request, which
      // carries the email and password hash. Otherwise the request carries only the password,
      // device id, store id and registration data.
      if (getEmail() != null) {
        ob = new ReqDeviceAdminReg(getEmail(), getPassword(),
            Prefs.getDeviceId(), getBranch().getStoreId(), getRegData());
      } else {
        ob = new ReqDeviceReg(getPassword(), Prefs.getDeviceId(), getBranch().getStoreId(),
            getRegData());
      }
      // The task is not awaited; its result returns through onResult or onResume, and only then
      // does the login step start.
      new DeviceRegTask(ob).start();
    }

    // Easy login
    if (getSik() != null && !BaseApiTask.isTaskRunning(PinLoginFragment.LoginTask.class)) {
      // The login task uses id 0L, the same id onResume() looks its result up with.
      ReqDeviceLogin ob = new ReqDeviceLogin(getSik(), Prefs.getDeviceId());
      new PinLoginFragment.LoginTask(0L, ob).start();
    }

    // Re-evaluated after either task may have been started, so the button and the progress bar
    // follow isTaskRunning.
    updateUi();
  }

  @Override
  public final void onResume() {
    super.onResume();
    // gather result
    Bundle result = DeviceRegTask.retrieveResult(new BaseApiTask.ApiTaskKey(DeviceRegTask.class, 0L));
    if (result != null) {
      onRegisterResult(result);
    }
    result = PinLoginFragment.LoginTask.retrieveResult(
        new BaseApiTask.ApiTaskKey(PinLoginFragment.LoginTask.class, 0L));
    if (result != null) {
      onLoginResult(result);
    }
    updateUi();
  }

  /**
   * Catch registration result here
   */
  @Subscribe
  public void onResult(BaseApiTask.ApiTaskKey key) {
    // Catch login and register
    if (key.getTaskClass().equals(PinLoginFragment.LoginTask.class)) {
      onLoginResult(PinLoginFragment.LoginTask.retrieveResult(key));
    }
    // This is not an else: the two checks are independent, and a key of any other task class
    // matches neither.
    if (key.getTaskClass().equals(DeviceRegTask.class)) {
      onRegisterResult(DeviceRegTask.retrieveResult(key));
    }
  }

  /**
   * Got registration result. Store sik and run easy login.
   *
   * @param bundle Result
   */
  private void onRegisterResult(Bundle bundle) {
    // A null bundle, or one without "data", counts as a failure and is passed to
    // handleErrorBundle.
    if (bundle != null && bundle.containsKey("data")) {
      String sik = bundle.getString("data");
      // With the sik stored in the arguments, the re-run of onNextClick skips registration and starts the
      // login. Validation runs again on the current PIN fields.
      getArguments().putString("sik", sik);

      // Easy login
      onNextClick();
    } else {
      handleErrorBundle(bundle);
    }
    // Update ui
    updateUi();
  }

  /**
   * Login result. Got sik, that's enough
   */
  private void onLoginResult(Bundle bundle) {
    // Only the presence of "data" is checked; the value is not used, and onNextClick decides the
    // next step from isDeviceLoggedIn().
    if (bundle != null && bundle.containsKey("data")) {
      // Continue next screen
      onNextClick();
    } else {
      handleErrorBundle(bundle);
    }
    // Update ui
    updateUi();
  }

  // Show a dialog for errors the base class does not handle
  @Override
  public final boolean handleHttpError(RetrofitError retrofitError, int statusCode) {
    // Default handling
    if (super.handleHttpError(retrofitError, statusCode)) {
      return true;
    }

    // If result is conflict
    if (statusCode == 409) {
      // A 409 Conflict shows the register_device_exists message, and its OK button goes back to
      // branch selection.
      SimpleAlertDialogFragment dialog = new SimpleAlertDialogFragment()
          .setMessageRes(R.string.register_device_exists)
          .setPositiveRes(android.R.string.ok)
          .setTargetWithRequestCode(this, DEVICE_ALREADY_EXIST);
      // Not cancelable, so the user can leave the dialog only through its OK button and
      // onPositive.
      dialog.setCancelable(false);
      dialog.show(getFragmentManager());
    } else {
      // Any other status the base class did not handle restarts the wizard when OK is pressed.
      SimpleAlertDialogFragment dialog = new SimpleAlertDialogFragment()
          .setMessageRes(R.string.register_failed)
          .setPositiveRes(android.R.string.ok)
          .setTargetWithRequestCode(this, RESTART);
      dialog.setCancelable(false);
      dialog.show(getFragmentManager());
    }
    // Reports the error as handled in both branches.
    return true;
  }

  @Override
  public final void onPositive(int requestCode) {
    // Cancel stuff
    if (requestCode == RESTART) {
      // Drops the device login and the stored secret before the activity restarts.
      App.getInstance().setDeviceLogin(null);
      Prefs.clearSecret();
      ((BaseFragmentActivity) getActivity()).restart();
    }

    // Popping with flag 0 keeps the W2ChooseBranchFragment entry and removes everything above it,
    // so the user lands on branch selection.
    if (requestCode == DEVICE_ALREADY_EXIST) {
      // Back to the branch selection
      getActivity().getSupportFragmentManager().popBackStack(W2ChooseBranchFragment.class.getName(), 0);
    }
  }

  @Override
  public final void onNegative() {
    // no -op
  }

  private void updateUi() {
    // Update next button
    boolean regRun = BaseApiTask
        .isTaskRunning(DeviceRegTask.class) || BaseApiTask.isTaskRunning(PinLoginFragment.LoginTask.class);
    // Enabled only while both PIN fields are non-empty and neither task is running, so Next cannot
    // start the exchange a second time.
    mNextButton.setEnabled(
        mPin.getText().length() > 0 && mPin2.getText().length() > 0 && !regRun);

    mProgress.setVisibility(regRun ? View.VISIBLE : View.GONE);
  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    // no op
  }

  @Override
  public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    // no op
  }

  @Override
  public void afterTextChanged(Editable editable) {
    updateUi();
  }

  private String getPassword() {
    return getArguments().getString("password");
  }

  private String getSik() {
    return getArguments().getString("sik");
  }

  private String getEmail() {
    return getArguments().getString("email");
  }

  /**
   * Task registering the device
   */
  static class DeviceRegTask extends BaseApiTask {

    protected DeviceRegTask(ReqDeviceReg reqDeviceReg) {
      // Id 0 is the id that onResume and onResult use to look up the registration result. Clearing
      // earlier results here stops onResume from replaying a stale one.
      super(0L, reqDeviceReg);
      clearAllResults(DeviceRegTask.class);
    }

    @Override
    protected void loadInBackground(Object what, Bundle data) {
      ReqDeviceReg regData = (ReqDeviceReg) what;
      Sik sik;
      // The admin request is sent as it is. The plain request gets its password hash wrapped with
      // the current time, and the same timestamp is sent alongside it.
      if (regData instanceof ReqDeviceAdminReg) {
        sik = getServer().terminalRegister((ReqDeviceAdminReg) regData);
      } else {
        final long timeStamp = System.currentTimeMillis();
        sik = getServer().terminalRegister(wrapPassHash(regData.getPassHash(), timeStamp), timeStamp,
            regData);
      }

      // Everything is OK
      data.putString("data", sik.getSik());
    }
  }
}
