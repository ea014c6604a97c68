/*
 * Wizard login step for an admin branch. It sends a hash of the typed password together with the
 * branch's store id, the device id and the registration data, and on success opens the device PIN
 * step with that hash. Password edits, Next, resume and each handled result call updateLoginState,
 * which enables Next only for a non-empty password while no LoginTask with the current request
 * code runs. The reset link asks for confirmation under request code 53534. A positive answer
 * opens AdminPasswordResetDialog, and its outcome comes back through onSuccess or onError.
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
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cz.quatano.trc.Prefs;
import cz.quatano.trc.R;
import cz.quatano.trc.activity.base.BaseFragmentActivity;
import cz.quatano.trc.api.BaseApiTask;
import cz.quatano.trc.api.model.Branch;
import cz.quatano.trc.api.model.LoginError;
import cz.quatano.trc.api.model.ReqAdminLoginWizard;
import cz.quatano.trc.api.model.ReqPassReset;
import cz.quatano.trc.api.model.ReqRegister;
import cz.quatano.trc.dialog.AdminPasswordResetDialog;
import cz.quatano.trc.dialog.SimpleAlertDialogFragment;
import cz.quatano.trc.fragment.base.BaseBranchSelectedFragment;
import cz.mibebex.hash.Hash;

import retrofit.RetrofitError;

public class W3LoginFragment
	extends BaseBranchSelectedFragment
	implements TextWatcher, AdminPasswordResetDialog.DialogResultListener, SimpleAlertDialogFragment.DialogResultListener
{
	@BindView(R.id.progress)
	ProgressBar mProgress;
	@BindView(R.id.password)
	EditText mPassword;

	/*
	 * #############################################
	 * ##################### Construction helper ###
	 * #############################################
	 */
	/**
	 * Creates the fragment with its arguments
	 */
	public static W3LoginFragment newInstance(Branch branch, ReqRegister reqRegister)
	{
		W3LoginFragment instance = new W3LoginFragment();

		// Store args
		instance.getArguments().putParcelable("branch", branch);
		instance.getArguments().putParcelable("regData", reqRegister);

		return instance;
	}

	/*
	 * #############################################
	 * ##################### Activity lifecycle ###
	 * #############################################
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitleRes(R.string.wizard_title_login);
	}

	@Override
	public final View onCreateView(
		LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_w3_login, container, false);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Every password edit re-runs updateLoginState through afterTextChanged.
		mPassword.addTextChangedListener(this);
	}

	/*
	 * #############################################
	 * ###################### Navigation ###########
	 * #############################################
	 */
	@Override
	public void onNextClick()
	{
		super.onNextClick();

		// Init new login task
		ReqAdminLoginWizard reqAdmin = new ReqAdminLoginWizard(
			Hash.hash(mPassword.getText().toString()),
			getBranch().getStoreId(),
			Prefs.getDeviceId(),
			getRegData());
		// updateLoginState runs right after start so that Next is disabled and progress shows
		// while the login is in flight.
		new LoginTask(newRequestCode(), reqAdmin).start();

		// Run necessary GUI updates
		updateLoginState();
	}

	/*
	 * #############################################
	 * ##################### Activity lifecycle ###
	 * #############################################
	 */
	@Override
	public final void onResume()
	{
		super.onResume();

		// Try to retrieve pending result
		Bundle result = LoginTask.retrieveResult(
			new BaseApiTask.ApiTaskKey(LoginTask.class, getRequestCode()));
		// A login that finished while the fragment was not resumed is processed here. A null
		// result means nothing is pending.
		if (result != null)
			handleLoginResult(result);

		// Update GUI
		updateLoginState();
	}

	/**
	 * This fragment is the dialog's target, so the answer returns through onPositive or onNegative
	 * with the request code set here.
	 */
	@OnClick(R.id.password_reset)
	public void onPasswordResetClicked()
	{
		// 53534 - request code of the password reset question
		new SimpleAlertDialogFragment()
			.setTitleRes(R.string.password_reset_title)
			.setMessage(getString(R.string.password_reset_question, getBranch().getEmail()))
			.setPositiveRes(R.string.password_reset_confirm)
			.setNegativeRes(R.string.dialog_cancel)
			.setTargetWithRequestCode(this, 53534)
			.show(getFragmentManager());
	}

	/*
	 * #############################################
	 * ##################### Bus listeners ########
	 * #############################################
	 */
	/**
	 * Job is done, answer on the wire
	 */
	@Subscribe
	public void onRegistrationResult(BaseApiTask.ApiTaskKey taskKey)
	{
		// Matches on the task class alone, then retrieves the result by the full key.
		if (taskKey.getTaskClass().equals(LoginTask.class))
			handleLoginResult(LoginTask.retrieveResult(taskKey));
	}

	/**
	 * Process result bundle to give user actual information
	 * 
	 * @param result
	 *      result to examine
	 */
	private void handleLoginResult(Bundle result)
	{
		// Check if we have all data for next step
		if (result != null && result.containsKey("data"))
		{
			// This is the hash the task put back from its own request, not a value read from the
			// server. It is handed on to the device PIN step.
			String passHash = result.getString("data");
			((BaseFragmentActivity) getActivity()).replaceFragment(W4DevicePinFragment.newInstance(passHash, getBranch(), getRegData()), true, false);
		}

		// Well something went wrong
		// Display error message
		else
			handleErrorBundle(result);

		// Update GUI
		updateLoginState();
	}

	/**
	 * HTTP 403 is shown inline on the password field rather than in a dialog. For example, a count
	 * of 2 shows the attempts text with 2, while a count of 0 and a timer of 60000 show 60.
	 */
	@Override
	public final boolean handleHttpError(RetrofitError error, int code)
	{
		// Handle error code
		if (code == 403)
		{
			LoginError body = (LoginError) error.getBodyAs(LoginError.class);

			// Show hint about wrong password
			mPassword.setError(
				(body.getCount() > 0)
					? getString(R.string.login_err_attempts, body.getCount())
					: getString(R.string.pin_err_timer, body.getTimer() / 1000));

			// True tells the caller that the 403 is handled here.
			return true;
		}
		else
			return super.handleHttpError(error, code);
	}

	/*
	 * #############################################
	 * ##################### Text watcher #########
	 * #############################################
	 */
	@Override
	public void afterTextChanged(Editable s)
	{
		// Re-checks Next on each completed edit.
		updateLoginState();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{}

	/**
	 * Update GUI according current state
	 */
	private void updateLoginState()
	{
		// Get task running state
		boolean isRunning = BaseApiTask.isTaskRunning(
			new BaseApiTask.ApiTaskKey(LoginTask.class, getRequestCode()));

		// Set view state
		mNextButton.setEnabled(
			!isRunning && mPassword.getText().length() > 0);
		// Progress is visible exactly while the task for the current request code runs.
		mProgress.setVisibility(isRunning ? View.VISIBLE : View.GONE);
	}

	/*
	 * #############################################
	 * ###################### Login ################
	 * #############################################
	 */
	/**
	 * Async task for login to server
	 */
	private static class LoginTask extends BaseApiTask
	{
		protected LoginTask(long requestCode, ReqAdminLoginWizard reqAdmin)
		{
			super(requestCode, reqAdmin);
		}

		@Override
		protected void loadInBackground(Object argument, Bundle resultBundle)
		{
			// Prepare for login request
			ReqAdminLoginWizard reqAdmin = (ReqAdminLoginWizard) argument;
			// A single timestamp is both wrapped into the password hash and passed to adminLogin,
			// so the two always carry the same value.
			long timestamp = System.currentTimeMillis();
			String wrappedHash = wrapPassHash(reqAdmin.getPassHash(), timestamp);

			// Try to login
			getServer().adminLogin(wrappedHash, timestamp, reqAdmin);

			// If we got here, everything is OK
			resultBundle.putString("data", reqAdmin.getPassHash());
		}
	}

	/*
	 * #############################################
	 * ###################### Result listeners ####
	 * #############################################
	 */
	@Override
	public final void onPositive(int requestCode)
	{
		// Only the reset question's request code leads on. Any other positive answer is ignored.
		if (requestCode == 53534)
		{
			// This fragment is set as the target with request code 0, and it implements the reset
			// dialog's listener through onSuccess and onError.
			AdminPasswordResetDialog apr = new AdminPasswordResetDialog().setTargetWithRequestCode(this, 0);
			ReqPassReset wp = new ReqPassReset(getRegData(), getBranch());
			// The reset request, built from the registration data and the selected branch, reaches
			// the dialog through its arguments under "wizardData".
			apr.getArguments().putParcelable("wizardData", wp);
			apr.show(getFragmentManager());
		}
	}

	/**
	 * Declining the reset question does nothing.
	 */
	@Override
	public final void onNegative()
	{}

	@Override
	public final void onSuccess()
	{
		// Tells the user that the reset request was sent.
		new SimpleAlertDialogFragment()
			.setMessageRes(R.string.password_reset_sent)
			.setPositiveRes(android.R.string.ok)
			.show(getFragmentManager());
	}

	@Override
	public final void onError(Bundle errBundle)
	{
		// Reset failures go through the same error-bundle handling as failed task results.
		handleErrorBundle(errBundle);
	}

}
