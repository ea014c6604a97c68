/*
 * First wizard step: it collects three text fields, sends them as a registration request in a
 * RegisterTask, and moves to the branch-choice step when the result holds a "data" list. Text
 * edits, Next, resume and every handled result all call updateRegisterState. That method enables
 * Next only when all three fields are non-empty and no RegisterTask with the current request code
 * is running. A result is handled either through the @Subscribe handler or, if one is pending, in
 * onResume. HTTP 403 and 404 become a dialog, and other codes go to the base handler.
 */
package cz.quatano.trc.fragment.registration;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cz.quatano.trc.R;
import cz.quatano.trc.activity.base.BaseFragmentActivity;
import cz.quatano.trc.api.BaseApiTask;
import cz.quatano.trc.api.model.LoginError;
import cz.quatano.trc.api.model.ReqRegister;
import cz.quatano.trc.dialog.SimpleAlertDialogFragment;
import cz.quatano.trc.fragment.base.BaseFragment;
import cz.quatano.trc.fragment.base.BaseWizardFragment;
import cz.mibebex.intent.IntentUtil;

import retrofit.RetrofitError;

public class W1PartnerRegisterFragment
	extends BaseWizardFragment
	implements TextWatcher, BaseFragment.NoUpButton
{
	@BindView(R.id.progress)
	View mProgressbar;
	@BindView(R.id.ico)
	EditText mIco;
	@BindView(R.id.partner_code)
	EditText mPartnerCode;
	@BindView(R.id.partner_pin)
	EditText mPartnerPin;

	/*
	 * #############################################
	 * ##################### Activity lifecycle ###
	 * #############################################
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitleRes(R.string.wizard_title_partner);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_w1_partner, container, false);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// One watcher on all three fields means any edit in any of them re-runs
		// updateRegisterState through afterTextChanged.
		mIco.addTextChangedListener(this);
		mPartnerCode.addTextChangedListener(this);
		mPartnerPin.addTextChangedListener(this);
	}

	@Override
	public void onNextClick()
	{
		super.onNextClick();
		// The text is taken exactly as typed, with no trimming. updateRegisterState keeps Next
		// disabled while any of the three fields is empty.
		ReqRegister newReqRegData = new ReqRegister(
			mIco.getText().toString(),
			mPartnerCode.getText().toString(),
			mPartnerPin.getText().toString());
		// The request is kept under "regData" in the arguments as well as being sent.
		getArguments().putParcelable("regData", newReqRegData);

		// The RegisterTask constructor calls clearAllResults for its class before this task is
		// started.
		new RegisterTask(newRequestCode(), newReqRegData).start();

		// Runs right after start so that progress shows and Next is disabled while the request is
		// in flight.
		updateRegisterState();
	}

	@Override
	public final void onResume()
	{
		super.onResume();

		// Try to retrieve pending result
		Bundle result = RegisterTask.retrieveResult(
			new BaseApiTask.ApiTaskKey(RegisterTask.class, getRequestCode()));
		// Handles a result that finished while the fragment was not resumed. A null result means
		// nothing is pending, so no error handling runs for it.
		if (result != null)
			handleRegistrationResult(result);

		updateRegisterState();
	}

	/*
	 * #############################################
	 * ##################### View handling ########
	 * #############################################
	 */
	@OnClick(R.id.call_button)
	public void onCallClick(Button btn)
	{
		// Keeps only digits and plus signs from the button label before dialing. For example,
		// "+420 123 456" becomes "+420123456".
		IntentUtil.dial(getActivity(),
			btn.getText().toString().replaceAll("[^0-9+]", ""));
	}

	/*
	 * #############################################
	 * ##################### Bus listeners ########
	 * #############################################
	 */
	/**
	 * Job done, here are the results
	 */
	@Subscribe
	public void onRegistrationResult(BaseApiTask.ApiTaskKey taskKey)
	{
		// Matches on the task class alone, then retrieves the result using the full key it was
		// given.
		if (taskKey.getTaskClass().equals(RegisterTask.class))
			handleRegistrationResult(RegisterTask.retrieveResult(taskKey));
	}

	/**
	 * Check if we got some possible branches
	 * 
	 * @param result
	 *            apiTask result bundle
	 */
	private void handleRegistrationResult(Bundle result)
	{
		// Check if we should handle this response
		if (result != null && result.containsKey("data"))
		{
			// Forward user to choose branch
			((BaseFragmentActivity) getActivity()).replaceFragment(
				W2ChooseBranchFragment.newInstance(result,
					getRegData()),
				true, false);
		}

		// No results, show user error message
		else
			handleErrorBundle(result);

		// Runs after both branches, so progress hides and Next is re-evaluated once the task is
		// done.
		updateRegisterState();
	}

	@Override
	public final boolean handleHttpError(RetrofitError error, int code)
	{
		// Handle error code
		if (code == 403 || code == 404)
		{
			// Default text, used when getBodyAs returns null.
			String message = getString(R.string.partner_err);

			LoginError body = (LoginError) error.getBodyAs(LoginError.class);

			// Adjust message
			if (body != null)
			{
				// A positive count shows the remaining-attempts text. Otherwise the timer is
				// divided by 1000. For example, a count of 0 and a timer of 30000 show 30.
				message = (body.getCount() > 0) ? getString(R.string.partner_err_attempts, body.getCount())
						: getString(R.string.partner_err_timer, body.getTimer() / 1000);
			}

			// Show dialog about error
			new SimpleAlertDialogFragment()
				.setMessage(message)
				.setPositiveRes(android.R.string.ok).show(getFragmentManager());

			// Returning true tells the caller that this error is handled here.
			return true;
		}
		else
			return super.handleHttpError(error, code);
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Each completed edit re-checks whether Next may be enabled.
		updateRegisterState();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{}

	/**
	 * Called to update states of all view relation
	 */
	private void updateRegisterState()
	{
		// Get task running state
		boolean isRunning = RegisterTask.isTaskRunning(
			new BaseApiTask.ApiTaskKey(RegisterTask.class, getRequestCode()));

		// Set view state
		mNextButton.setEnabled(!isRunning
			&& mIco.getText().length() > 0
			&& mPartnerPin.getText().length() > 0
			&& mPartnerCode.getText().length() > 0);
		// Progress is visible exactly while the task for the current request code is running.
		mProgressbar.setVisibility(isRunning ? View.VISIBLE : View.GONE);
	}

	/*
	 * #############################################
	 * ###################### Registration #########
	 * #############################################
	 */
	private static class RegisterTask
		extends BaseApiTask
	{

		/**
		 * clearAllResults is called for RegisterTask on every new task, before the super
		 * constructor's state is used by start.
		 */
		protected RegisterTask(long requestCode, ReqRegister reqBranches)
		{
			super(requestCode, reqBranches);
			clearAllResults(RegisterTask.class);
		}

		@Override
		protected void loadInBackground(Object argument, Bundle resultBundle)
		{
			// Load branches of the partner
			ReqRegister reqData = (ReqRegister) argument;
			// The "data" key is what handleRegistrationResult tests for. This bundle then becomes
			// W2ChooseBranchFragment's arguments, where "data" is read back as the branch list.
			resultBundle.putParcelableArrayList("data", getServer().getBranches(reqData));
		}
	}

}
