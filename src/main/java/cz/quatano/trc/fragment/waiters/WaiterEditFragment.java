/*
 * Screen for renaming or deleting an existing waiter, which is passed in under the "data"
 * argument. The next button starts WaitersEditTask with the typed name. The delete button opens a
 * confirmation dialog, and its positive answer starts WaitersDeleteTask. Both tasks put the
 * updated waiter list under "data", so onResult handles them the same way: it returns the list to
 * the calling activity and finishes it, or reports an error. updateProgress counts the screen as
 * busy while either task runs and disables both buttons during that time.
 */
package cz.quatano.trc.fragment.waiters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cz.quatano.trc.App;
import cz.quatano.trc.R;
import cz.quatano.trc.api.BaseApiTask;
import cz.quatano.trc.api.model.ReqWaiterEdit;
import cz.quatano.trc.api.model.Waiter;
import cz.quatano.trc.dialog.SimpleAlertDialogFragment;
import cz.quatano.trc.fragment.base.BaseAdminFragment;
import cz.mibebex.ui.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class WaiterEditFragment extends BaseAdminFragment
		implements SimpleAlertDialogFragment.DialogResultListener {

	@BindView(R.id.mWaiterName)
	EditText mWaiterName;
	@BindView(R.id.mNext)
	Button mNext;
	@BindView(R.id.mProgress)
	ProgressBar mProgress;
	@BindView(R.id.mDeleteWaiter)
	Button mDeleteWaiter;

	/**
	 * Reads the waiter stored by newArguments. The arguments must contain it, or the name and id
	 * lookups in this class fail.
	 */
	private Waiter getData() {
		return (Waiter) getArguments().getParcelable("data");
	}

	/**
	 * Adds the password via withPass and the waiter under "data" to the given bundle, then returns
	 * that same bundle, so existing must not be null.
	 */
	public static Bundle newArguments(Waiter waiter, String pass, Bundle existing) {
		withPass(pass, existing);
		existing.putParcelable("data", waiter);
		return existing;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleRes(R.string.waiter_edit_title);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_waiter_edit, container, false);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fills the field only on first creation; after recreation it keeps whatever the user
		// typed. The whole name is selected, so typing replaces it.
		if (savedInstanceState == null) {
			mWaiterName.setText(getData().getName());
			mWaiterName.setSelection(0, getData().getName().length());
		}
	}

	@OnClick(R.id.mNext)
	public void onNextClicked() {
		if (TextUtils.isEmpty(mWaiterName.getText())) {
			mWaiterName.setError(getString(R.string.err_em_no_admin));
			return;
		}
		UiUtil.hideKeyboard(getActivity(), mWaiterName);

		// Skips starting a second edit while one is still running under this fragment's request
		// code.
		if (!BaseApiTask.isTaskRunning(new BaseApiTask.ApiTaskKey(WaitersEditTask.class, getRequestCode()))) {
			WaitersEditTask task = new WaitersEditTask(newRequestCode(),
					new ReqWaiterEdit(mWaiterName.getText().toString(), getPass(), getData().getWaiterId()));
			task.start();
		}
		updateProgress();
	}

	@OnClick(R.id.mDeleteWaiter)
	public void onDeleteClicked() {
		UiUtil.hideKeyboard(getActivity(), mWaiterName);
		// The dialog is given request code 0. onPositive ignores the code, since this is the only
		// dialog this fragment opens.
		new SimpleAlertDialogFragment()
				.setMessage(getString(R.string.waiter_edit_delete_msg, getData().getName()))
				.setPositiveRes(R.string.waiter_edit_delete_txt)
				.setNegativeRes(R.string.cancel)
				.setTargetWithRequestCode(this, 0)
				.show(getFragmentManager());

	}

	@Override
	public final void onResume() {
		super.onResume();
		// Held results are fired for both task kinds, because either may be the one in flight.
		BaseApiTask.firePendingResult(new BaseApiTask.ApiTaskKey(WaitersEditTask.class, getRequestCode()));
		BaseApiTask.firePendingResult(new BaseApiTask.ApiTaskKey(WaitersDeleteTask.class, getRequestCode()));
		updateProgress();
	}

	private void updateProgress() {
		boolean isBusy = BaseApiTask.isTaskRunning(
				new BaseApiTask.ApiTaskKey(WaitersEditTask.class, getRequestCode()))
				|| BaseApiTask.isTaskRunning(
				new BaseApiTask.ApiTaskKey(WaitersDeleteTask.class, getRequestCode()));
		// Both buttons are disabled together, so an edit and a delete can't be started at the same
		// time from this screen.
		mNext.setEnabled(!isBusy);
		mDeleteWaiter.setEnabled(!isBusy);
		mProgress.setVisibility(isBusy ? View.VISIBLE : View.GONE);
	}

	@Subscribe
	public void onResult(BaseApiTask.ApiTaskKey event) {
		// Edit and delete share one handler, because both return the new list under "data" and
		// success looks the same for each.
		if (event.equals(WaitersEditTask.class, getRequestCode())
				|| event.equals(WaitersDeleteTask.class, getRequestCode())) {
			Bundle b = BaseApiTask.retrieveResult(event);
			if (b != null && b.containsKey("data")) {
				Intent i = new Intent();
				i.putParcelableArrayListExtra("data", b.getParcelableArrayList("data"));
				getActivity().setResult(Activity.RESULT_OK, i);
				getActivity().finish();
			} else
				handleErrorBundle(b);
		}
		updateProgress();
	}

	@Override
	public final void onPositive(int requestCode) {
		if (!BaseApiTask.isTaskRunning(new BaseApiTask.ApiTaskKey(WaitersDeleteTask.class, getRequestCode()))) {
			// The delete request reuses ReqWaiterEdit. The name is taken from the field, but
			// WaitersDeleteTask passes only the waiter id on to the server.
			WaitersDeleteTask task = new WaitersDeleteTask(newRequestCode(),
					new ReqWaiterEdit(mWaiterName.getText().toString(), getPass(), getData().getWaiterId()));
			task.start();
		}
		updateProgress();
	}

	@Override
	public final void onNegative() {
		// Do nothing.
	}

	private static class WaitersEditTask extends BaseApiTask {

		/**
		 * @param requestCode requestCode of {@link BaseFragment},
		 */
		protected WaitersEditTask(long requestCode, ReqWaiterEdit reqWaiterEdit) {
			super(requestCode, reqWaiterEdit);
			// Clears results of earlier edit tasks before this run.
			clearAllResults(WaitersEditTask.class);
		}

		@Override
		protected void loadInBackground(Object data, Bundle bundle) {
			ReqWaiterEdit request = (ReqWaiterEdit) data;
			long nonce = newNonce();
			String passHash = wrapPassHash(request.getPassHash(), nonce);
			List<Waiter> gen = getServer().waitersEdit(App.getInstance().deviceLogin.getToken(),
					passHash, nonce, request.getWaiterId(), request);
			bundle.putParcelableArrayList("data", new ArrayList<>(gen));
		}
	}

	private static class WaitersDeleteTask extends BaseApiTask {

		/**
		 * @param requestCode requestCode of {@link BaseFragment},
		 */
		protected WaitersDeleteTask(long requestCode, ReqWaiterEdit reqWaiterEdit) {
			super(requestCode, reqWaiterEdit);
			// Clears results of earlier delete tasks, so a stale list isn't delivered for this
			// run.
			clearAllResults(WaitersDeleteTask.class);
		}

		@Override
		protected void loadInBackground(Object data, Bundle bundle) {
			ReqWaiterEdit request = (ReqWaiterEdit) data;
			long nonce = newNonce();
			String passHash = wrapPassHash(request.getPassHash(), nonce);
			// Only the token, the nonce-wrapped hash, the nonce and the waiter id are sent; the
			// name in the request is not used here.
			List<Waiter> gen = getServer().waitersDelete(App.getInstance().deviceLogin.getToken(),
					passHash, nonce, request.getWaiterId());
			bundle.putParcelableArrayList("data", new ArrayList<>(gen));
		}
	}
}
