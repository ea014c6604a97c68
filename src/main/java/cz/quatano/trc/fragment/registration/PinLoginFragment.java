package cz.quatano.trc.fragment.registration;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.squareup.otto.Subscribe;

import cz.quatano.trc.App;
import cz.quatano.trc.Prefs;
import cz.quatano.trc.R;
import cz.quatano.trc.activity.HomeActivity;
import cz.quatano.trc.activity.base.BaseFragmentActivity;
import cz.quatano.trc.api.BaseApiTask;
import cz.quatano.trc.api.model.DeviceLogin;
import cz.quatano.trc.api.model.LoginError;
import cz.quatano.trc.api.model.ReqDeviceLogin;
import cz.quatano.trc.dialog.SimpleAlertDialogFragment;
import cz.quatano.trc.fragment.base.BaseFragment;
import cz.quatano.trc.ui.widget.KeyboardView;
import cz.quatano.trc.ui.widget.PinView;

import retrofit.RetrofitError;

/**
 * PIN login screen for a registered device. It is also the Runnable the handler posts, so the
 * lockout countdown can re-run updateUi.
 */
public class PinLoginFragment
	extends BaseFragment
	implements BaseFragment.NoUpButton, KeyboardView.KeyboardListener, Runnable
{
	@BindView(R.id.keyboard)
	KeyboardView mKeyboard;
	@BindView(R.id.pin)
	PinView mPin;
	@BindView(R.id.progress)
	ProgressBar mProgress;
	@BindView(R.id.error)
	TextView mError;
	private Handler handler;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The handler must exist before updateUi posts to it, which can happen as soon as the
		// view is shown.
		handler = new Handler();
		setTitleRes(R.string.pin_login_title);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_pin_login, container, false);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		mKeyboard.setKeyboardListener(this);

		// Restores typed digits after recreation. The "text" key must match the one written in onSaveInstanceState.
		if (savedInstanceState != null)
			mPin.setText(savedInstanceState.getString("text"));
	}

	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
		// Skips saving while no view is bound.
		if (mPin != null)
			outState.putString("text", mPin.getText());

		super.onSaveInstanceState(outState);
	}

	@Override
	public final void onDigit(char digit)
	{
		mPin.appendChar(digit);

		// Trigger login after 4 digits
		if (mPin.getText().length() >= 4)
		{
			String cache = mPin.getText();
			ReqDeviceLogin args = new ReqDeviceLogin(
				Prefs.loadSecret(cache), Prefs.getDeviceId());
			// Each attempt takes a new request code. updateUi then shows progress and disables
			// the keyboard, so a fifth digit cannot start a second task.
			new LoginTask(newRequestCode(), args).start();
			updateUi();
		}
	}

	@Override
	public final void onBackspace()
	{
		// Acts as backspace: drops the last digit and does nothing on an empty PIN.
		String cache = mPin.getText();

		if (TextUtils.isEmpty(cache))
			return;

		cache = cache.substring(0, cache.length() - 1);
		mPin.setText(cache);
	}

	@Override
	public final void onClearAll()
	{
		mPin.setText("");
	}

	private void updateUi()
	{
		// Get running task
		boolean isRunning = LoginTask.isTaskRunning(
			new BaseApiTask.ApiTaskKey(LoginTask.class, getRequestCode()));

		// Setup view
		mProgress.setVisibility(isRunning ? View.VISIBLE : View.GONE);

		// Check if we are still blocked
		long blockedUntil = getArguments().getLong("loginError");

		// Check if we are blocked
		if (blockedUntil > SystemClock.elapsedRealtime())
		{
			// Set timer until unblocked
			handler.removeCallbacks(this);
			// While locked, this re-checks every 500 ms so the countdown text updates and the
			// screen unlocks itself. Removing callbacks first keeps only one pending check.
			handler.postDelayed(this, 500);

			// Set view
			mPin.setVisibility(View.GONE);
			mError.setVisibility(View.VISIBLE);
			// Remaining time is shown in whole seconds, truncated: 4,700 ms left shows 4.
			mError.setText(getString(
				R.string.pin_err_timer,
				(blockedUntil - SystemClock.elapsedRealtime()) / 1000));
			mKeyboard.setEnabled(false);
		}

		// In other cases keyboard enabled only when no sending in progress
		else
		{
			mPin.setVisibility(View.VISIBLE);
			mError.setVisibility(View.GONE);
			mKeyboard.setEnabled(!isRunning);
		}
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		// Asks LoginTask to fire a result already held for this request code, then refreshes the
		// views.
		LoginTask.firePendingResult(
			new BaseApiTask.ApiTaskKey(LoginTask.class, getRequestCode()));
		updateUi();
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		// Stops the lockout timer so it no longer re-runs updateUi after this point.
		handler.removeCallbacks(this);
	}

	@Subscribe
	public void onResult(BaseApiTask.ApiTaskKey taskKey)
	{
		// Only results for this fragment's current request code are handled. Other tasks on the
		// bus are ignored.
		if (taskKey.equals(LoginTask.class, getRequestCode()))
		{
			Bundle result = BaseApiTask.retrieveResult(taskKey);

			// Success is marked only by the "data" key. A null or data-less bundle takes the error
			// path.
			if (result != null && result.containsKey("data"))
			{
				startActivity(new Intent(getActivity(), HomeActivity.class));
				getActivity().finish();
			}
			else
				handleErrorBundle(result);

			// The PIN is cleared after every result, so each attempt starts from empty.
			mPin.setText("");
			updateUi();
		}
	}


	@Override
	public final boolean handleHttpError(RetrofitError error, int code)
	{
		// 400 - forget the stored secret and restart registration
		if (code == 400)
		{
			Prefs.clearSecret();
			((BaseFragmentActivity)getActivity()).restartRegistration();
			return true;
		}
		// Handle error code
		else if (code == 403)
		{
			// The timer is added to elapsedRealtime, so it is taken as milliseconds. A timer of
			// 30000 blocks for 30 s, and the dialog shows 30.
			LoginError body = (LoginError) error.getBodyAs(LoginError.class);

			// Start timer
			getArguments().putLong("loginError",
				SystemClock.elapsedRealtime() + body.getTimer());

			// Show dialog about error
			new SimpleAlertDialogFragment()
				.setTitleRes(R.string.pin_login_err_title)
				.setMessage(body.getCount() > 0
					? getString(R.string.pin_err_attempts, body.getCount())
					: getString(R.string.pin_err_timer, body.getTimer() / 1000))
				.setPositiveRes(android.R.string.ok).show(getFragmentManager());

			// Returning true marks the error as handled and skips the base handling.
			return true;
		}
		else
			return super.handleHttpError(error, code);
	}

	/*
	 * ###############################################
	 * ###################### Timer ##################
	 * ###############################################
	 */
	/**
	 * Required by PIN timer
	 */
	@Override
	public void run()
	{
		updateUi();
	}

	/*
	 * ###############################################
	 * ###################### Login ##################
	 * ###############################################
	 */
	/**
	 * Try to do login to web service
	 */
	static class LoginTask
		extends BaseApiTask
	{
		protected LoginTask(long requestCode, ReqDeviceLogin reqDevice)
		{
			super(requestCode, reqDevice);
			// Drops stored results of earlier LoginTask runs, so only this attempt's result can be
			// found.
			clearAllResults(LoginTask.class);
		}

		@Override
		protected void loadInBackground(Object argument, Bundle resultBundle)
		{
			// Run login task
			ReqDeviceLogin reqDevice = (ReqDeviceLogin) argument;
			// If login throws, "data" is never put, so the fragment takes the error path.
			DeviceLogin deviceLogin = getServer().login(reqDevice);
			App.getInstance().setDeviceLogin(deviceLogin);
			App.getInstance().terminalImages = null;
			resultBundle.putBoolean("data", true);
		}
	}

}
