/*
 * Asks for a password and a partner password, logs in through a background LoginTask and passes
 * the resulting pass hash to the listener. A positive press or the GO key on the partner field
 * starts the task under a request time saved in the arguments, and refreshProgress swaps the
 * inputs for a progress bar while a task with that id runs. While resumed, the fragment is
 * registered on the main-thread bus, and onApiResult takes the matching result, stores the
 * AdminLogin on App and dismisses. A 403 failure becomes an error text on the partner field.
 */
package cz.quatano.trc.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;

import cz.quatano.trc.App;
import cz.quatano.trc.R;
import cz.quatano.trc.api.BaseApiTask;
import cz.quatano.trc.api.model.AdminLogin;
import cz.quatano.trc.api.model.LoginError;
import cz.mibebex.hash.Hash;

import java.net.HttpURLConnection;

import retrofit.RetrofitError;

/**
 * Dialog asking for the password and the partner password and logging in
 */
public class PaybackAuthDialog extends BaseDialogFragment<PaybackAuthDialog> {

	@BindView(R.id.passLayout)
	View mPassLayout;
	@BindView(R.id.password)
	EditText mPassword;
	@BindView(R.id.passwordPartner)
	EditText mPasswordPartner;
	@BindView(R.id.progress)
	ProgressBar mProgress;

	/**
	 * Set once the soft input mode has been applied, so later onCreateDialog calls on the same
	 * fragment instance leave the window's mode alone.
	 */
	private boolean softInputSet = false;

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		MaterialDialog dialog = (MaterialDialog) super.onCreateDialog(savedInstanceState);

		if (dialog != null) {
			if (!softInputSet) {
				softInputSet = true;
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			}
		}
		return dialog;
	}

	@Override
	protected final void configureBuilder(Bundle savedInstanceState, MaterialDialog.Builder builder) {
		super.configureBuilder(savedInstanceState, builder);
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_payback_auth, null);
		ButterKnife.bind(this, contentView);

		builder.title(getString(R.string.admin_auth_title));
		builder.customView(contentView, true);
		builder.positiveText(getString(R.string.admin_auth_login));
		builder.neutralText(getString(R.string.admin_auth_forgot));
		builder.canceledOnTouchOutside(false);
		builder.buttonsGravity(GravityEnum.END);
		builder.callback(new MaterialDialog.ButtonCallback() {
			@Override public final void onNegative(MaterialDialog dialog) {
				PaybackAuthDialog.this.dismiss();
			}

			@Override
			public final void onNeutral(MaterialDialog dialog) {
				DialogResultListener listener = getListener(DialogResultListener.class);
				if (listener != null) {
					// The neutral button reports onCancelled before closing, unlike the negative
					// button, which only dismisses.
					listener.onCancelled();
				}
				PaybackAuthDialog.this.dismiss();
			}

			@Override public final void onPositive(MaterialDialog dialog) {
				// Both fields must be non-empty and no LoginTask with the saved request id may be
				// running; otherwise the press only refreshes the views, so repeated taps don't
				// start a second login.
				if (!TextUtils.isEmpty(mPassword.getText())
						&& !TextUtils.isEmpty(mPasswordPartner.getText())) {
					if (!BaseApiTask.isTaskRunning(new BaseApiTask.ApiTaskKey(LoginTask.class, getTaskRequestId()))) {
						// This start time is the task's request id, and it is stored in the arguments so that
						// refreshProgress, onResume() and onApiResult build the same task key.
						long request = System.currentTimeMillis();
						getArguments().putLong("laodTaskRequest", request);
						// Only the first field goes through Hash.hash; the partner password is
						// sent as typed.
						String hashPassword = Hash.hash(mPassword.getText().toString());
						String password= mPasswordPartner.getText().toString();
						LoginTask task = new LoginTask(request, hashPassword, password);
						task.start();
					}
				}

				refreshProgress();
			}
		});

		// With autoDismiss off, no button closes the dialog by itself; each callback decides, and
		// onApiResult closes it after a successful login.
		builder.autoDismiss(false);

		mPasswordPartner.setImeOptions(EditorInfo.IME_ACTION_GO);
		mPasswordPartner.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Same start logic as onPositive, run for the keyboard's GO action; returning true
				// consumes the action.
				if (!TextUtils.isEmpty(mPassword.getText())
						&& !TextUtils.isEmpty(mPasswordPartner.getText())) {
					if (!BaseApiTask.isTaskRunning(new BaseApiTask.ApiTaskKey(LoginTask.class, getTaskRequestId()))) {
						long request = System.currentTimeMillis();
						getArguments().putLong("laodTaskRequest", request);
						String hashPassword = Hash.hash(mPassword.getText().toString());
						String password= mPasswordPartner.getText().toString();
						LoginTask task = new LoginTask(request, hashPassword, password);
						task.start();
					}
				}

				refreshProgress();
				return true;

			}
		});
		mPasswordPartner.setText(getArguments().getString("password"));

		mPassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// NEXT on the first field moves focus to the partner field instead of submitting.
				mPasswordPartner.requestFocus();
				return true;
			}
		});
		mPassword.setText(getArguments().getString("password"));
	}

	@Override
	protected final String getPositiveText() {
		return getString(R.string.admin_auth_login);
	}

	@Override
	protected final String getNeutralText() {
		return getString(R.string.admin_auth_forgot);
	}

	@Override
	protected final String getNegativeText() {
		return getString(R.string.dialog_cancel);
	}

	@Override
	protected final String getTitle() {
		return getString(R.string.admin_auth_title);
	}

	public interface DialogResultListener extends BaseDialogResultListener {
		void onCancelled();
		void onResult(int requestCode, String passHash);
	}

	private long getTaskRequestId() {
		// Returns 0 until a login has been started from this dialog; after that it is the start
		// time saved under "laodTaskRequest".
		return getArguments().getLong("laodTaskRequest", 0);
	}

	private void refreshProgress() {
		boolean taskRunning = BaseApiTask.isTaskRunning(new BaseApiTask.ApiTaskKey(LoginTask.class, getTaskRequestId()));
		// Example: while the task runs, mPassLayout and mPasswordPartner are GONE and mProgress is
		// VISIBLE; once it stops, all three flip back.
		mPassLayout.setVisibility(taskRunning?View.GONE:View.VISIBLE);
		mPasswordPartner.setVisibility(taskRunning?View.GONE:View.VISIBLE);
		mProgress.setVisibility(taskRunning?View.VISIBLE:View.GONE);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Registration comes before firePendingResult, so if that call posts this key on the bus,
		// onApiResult is already subscribed to take it.
		App.getMainThreadBus().register(this);
		BaseApiTask.firePendingResult(new BaseApiTask.ApiTaskKey(LoginTask.class, getTaskRequestId()));
		refreshProgress();
	}

	@Override public final void onPause() {
		App.getMainThreadBus().unregister(this);
		super.onPause();
	}

	@Subscribe
	public void onApiResult(BaseApiTask.ApiTaskKey taskKey) {
		// Only the key of this dialog's own LoginTask, matched on class and the saved request id,
		// is handled; other tasks' keys are ignored.
		if (taskKey.equals(LoginTask.class, getTaskRequestId())) {
			Bundle data = LoginTask.retrieveResult(taskKey);
			// A null bundle, or one without "data", counts as a failure and goes to handleError as
			// it is, even when null.
			if (data == null || !data.containsKey("data")) {
				handleError(data);
			} else {
				AdminLogin login = data.getParcelable("data");
				App.getInstance().adminLogin = login;
				DialogResultListener listener = getListener(DialogResultListener.class);
				if (listener != null) {
					listener.onResult(getRequestCode(), login.getPassHash());
				}
				dismiss();
			}
			refreshProgress();
		}
	}

	@Override
	protected final boolean onRequestError(RetrofitError error, int code) {
		if (code == HttpURLConnection.HTTP_FORBIDDEN) {
			LoginError errorResponse = (LoginError) error.getBodyAs(LoginError.class);
			// getTimer() is added to elapsedRealtime, so the deadline stored under
			// "loginErrorTimer" is on that same clock.
			getArguments().putLong("loginErrorTimer", SystemClock.elapsedRealtime() + errorResponse.getTimer());
			// A positive count picks the attempts message; otherwise the timer message shows
			// getTimer()/1000. Example: count 0 and timer 30000 show 30.
			mPasswordPartner.setError(errorResponse.getCount()>0?
					getString(R.string.payback_login_err_attempts,errorResponse.getCount()):
					getString(R.string.payback_login_err_timer, errorResponse.getTimer()/1000)
			);
			// true marks the 403 as handled here; any other code goes to the base class.
			return true;
		} else {
			return super.onRequestError(error, code);
		}
	}


	private static class LoginTask extends BaseApiTask {
		String partnerPassword;

		protected LoginTask(long requestTime, String passhash, String partnerPassword) {
			super(requestTime, passhash);
			this.partnerPassword=partnerPassword;
		}

		@Override protected void loadInBackground(Object passhash, Bundle resultBundle) {
			String passhashHashed = (String) passhash;
			// A new nonce is made for each login and sent alongside the hash wrapped with it.
			long nonce = newNonce();
			String wrappedPasshash = wrapPassHash(passhashHashed, nonce);

			AdminLogin data = getServer().adminPinLogin(App.getInstance().deviceLogin.getToken(), wrappedPasshash, nonce, partnerPassword);
			// The unwrapped hash is kept on the result so onApiResult can hand it to the listener.
			data.setPassHash(passhashHashed);
			resultBundle.putParcelable("data", data);
		}
	}

}
