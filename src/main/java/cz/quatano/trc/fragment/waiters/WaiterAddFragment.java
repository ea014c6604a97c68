/*
 * Screen for adding a waiter. A tap on next checks the name field and starts a background
 * WaitersAddTask that sends the name and the admin password to the server, with a progress bar
 * shown while it runs. The task's outcome arrives through the @Subscribe onResult handler as a
 * task key. On success the returned waiter list goes back to the calling activity, which is then
 * finished. onResume, every click and every result re-sync the button and progress bar with
 * isTaskRunning, so the UI still matches a request that started before the fragment was recreated.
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
import cz.quatano.trc.api.model.ReqWaiter;
import cz.quatano.trc.api.model.Waiter;
import cz.quatano.trc.fragment.base.BaseAdminFragment;
import cz.mibebex.ui.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class WaiterAddFragment extends BaseAdminFragment {

	@BindView(R.id.mWaiterName)
	EditText mWaiterName;
	@BindView(R.id.mNext)
	Button mNext;
	@BindView(R.id.mProgress)
	ProgressBar mProgress;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleRes(R.string.waiter_add_title);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_waiter_add, container, false);
	}

	@OnClick(R.id.mNext)
	public void onNextClicked() {
		// An empty name stops here with an error shown on the field, and no request is made.
		if (TextUtils.isEmpty(mWaiterName.getText())) {
			mWaiterName.setError(getString(R.string.err_em_no_admin));
			return;
		}
		UiUtil.hideKeyboard(getActivity(), mWaiterName);

		// A task is started only if none of this class is running under the fragment's request
		// code, so repeated taps don't send a second add request.
		if (!BaseApiTask.isTaskRunning(new BaseApiTask.ApiTaskKey(WaitersAddTask.class, getRequestCode()))) {
			WaitersAddTask task = new WaitersAddTask(newRequestCode(),
					new ReqWaiter(mWaiterName.getText().toString(), getPass()));
			task.start();
		}
		updateProgress();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Fires any held result for this fragment's task key into onResult, then syncs the busy
		// state.
		BaseApiTask.firePendingResult(new BaseApiTask.ApiTaskKey(WaitersAddTask.class, getRequestCode()));
		updateProgress();
	}

	private void updateProgress() {
		boolean isBusy = BaseApiTask.isTaskRunning(new BaseApiTask.ApiTaskKey(WaitersAddTask.class, getRequestCode()));
		mNext.setEnabled(!isBusy);
		mProgress.setVisibility(isBusy ? View.VISIBLE : View.GONE);
	}

	@Subscribe
	public void onResult(BaseApiTask.ApiTaskKey event) {
		// Events for other task classes or request codes are not handled, but the busy state is
		// still refreshed below.
		if (event.equals(WaitersAddTask.class, getRequestCode())) {
			Bundle b = BaseApiTask.retrieveResult(event);
			// Success is recognised by the "data" key that loadInBackground puts. A null bundle,
			// or one without that key, goes to handleErrorBundle.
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

	private static class WaitersAddTask extends BaseApiTask {

		/**
		 * @param requestCode requestCode of {@link BaseFragment},
		 */
		protected WaitersAddTask(long requestCode, ReqWaiter reqWaiter) {
			super(requestCode, reqWaiter);
			// Clears results left by earlier add tasks, so an old result is not taken for this
			// run.
			clearAllResults(WaitersAddTask.class);
		}

		@Override
		protected void loadInBackground(Object data, Bundle bundle) {
			ReqWaiter request = (ReqWaiter) data;
			// A fresh nonce per request is mixed into the password hash and sent along with it.
			long nonce = newNonce();
			String passHash = wrapPassHash(request.getPassHash(), nonce);
			List<Waiter> gen = getServer().waitersAdd(App.getInstance().deviceLogin.getToken(),
					passHash, nonce, request);
			bundle.putParcelableArrayList("data", new ArrayList<>(gen));
		}
	}
}
