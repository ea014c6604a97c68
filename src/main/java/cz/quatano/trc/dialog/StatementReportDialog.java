/*
 * configureBuilder fills the text from the "summary" argument, and the positive button starts a
 * ReportTask. refreshProgress then hides the text and both buttons and blocks cancelling while any
 * ReportTask runs. The result arrives either through onApiResult on the main-thread bus or, if
 * already stored, in onResume; both go through handleResult, which notifies the listener and
 * dismisses.
 */
package cz.quatano.trc.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;

import cz.quatano.trc.App;
import cz.quatano.trc.Prefs;
import cz.quatano.trc.R;
import cz.quatano.trc.api.BaseApiTask;
import cz.quatano.trc.api.model.ReqStatement;
import cz.quatano.trc.api.model.Statement;
import cz.quatano.trc.api.model.TransactionSummary;
import cz.quatano.trc.utils.Utils;

import java.util.Date;

/**
 * Shows a transaction summary and, on confirm, requests a statement with the pass hash from the arguments,
 * then reports the outcome to the listener.
 */
public class StatementReportDialog extends BaseDialogFragment<StatementReportDialog> {

	@BindView(R.id.text)
	TextView mContent;
	@BindView(R.id.progress)
	ProgressBar mProgress;

	@Override
	protected final void configureBuilder(Bundle savedInstanceState, final MaterialDialog.Builder builder) {
		super.configureBuilder(savedInstanceState, builder);

		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_statement_report, null);
		ButterKnife.bind(this, contentView);
		builder.customView(contentView, true);

		// The "summary" argument must be present, since its getters are called right away.
		TransactionSummary summary = getArguments().getParcelable("summary");

		// The template gets the count, the total price as a string, and getFrom() read as epoch
		// milliseconds and formatted as a date.
		mContent.setText(getString(R.string.report_dialog_content,
				summary.getCount(), "" + summary.getTotalPrice(),
				Utils.createDateFormat().format(new Date(summary.getFrom()))));

		builder.title(getString(R.string.report_dialog_title));

		builder.positiveText(getString(R.string.dialog_ok));
		builder.negativeText(getString(R.string.dialog_cancel));

		builder.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public final void onNegative(MaterialDialog dialog) {
				StatementReportDialog.this.dismiss();
			}

			@Override public final void onPositive(MaterialDialog dialog) {
				String passhash = getArguments().getString("passHash");

				// The task is started before refreshProgress, so that method sees it running and
				// switches to the progress state.
				ReportTask task = new ReportTask(passhash);
				task.start();
				refreshProgress();
			}
		});

		// Buttons don't close the dialog themselves: negative dismisses directly, and positive
		// leaves it open for the progress state.
		builder.autoDismiss(false);
	}

	private void refreshProgress() {
		// Any running ReportTask counts, because the check uses only the class.
		boolean taskRunning = BaseApiTask.isTaskRunning(ReportTask.class);
		MaterialDialog dialog = (MaterialDialog) getDialog();
		// Both the dialog and the fragment are made non-cancelable while the task runs, and
		// cancelable again once it stops.
		dialog.setCancelable(!taskRunning);
		setCancelable(!taskRunning);
		mProgress.setVisibility(taskRunning?View.VISIBLE:View.GONE);
		mContent.setVisibility(taskRunning?View.GONE:View.VISIBLE);
		// While running, both buttons get null text instead of their labels; afterwards the cancel
		// and OK labels come back.
		dialog.setActionButton(DialogAction.NEGATIVE, taskRunning ? null : getString(R.string.dialog_cancel));
		dialog.setActionButton(DialogAction.POSITIVE, !taskRunning ? getString(R.string.dialog_ok) : null);
	}

	@Override
	protected final String getPositiveText() {
		return getString(R.string.dialog_ok);
	}

	@Override
	protected final String getNegativeText() {
		return getString(R.string.dialog_cancel);
	}

	@Override
	protected final String getTitle() {
		return getString(R.string.report_dialog_title);
	}

	@Override
	public final void onResume() {
		super.onResume();
		App.getMainThreadBus().register(this);
		// A result already stored for ReportTask is handled here, before the views refresh, rather
		// than waiting for a bus event.
		Bundle bundle = BaseApiTask.retrieveResult(new BaseApiTask.ApiTaskKey(ReportTask.class));
		if (bundle != null){
			handleResult(bundle);
		}
		refreshProgress();
	}

	@Override public final void onPause() {
		App.getMainThreadBus().unregister(this);
		super.onPause();
	}

	@Subscribe
	public void onApiResult(BaseApiTask.ApiTaskKey taskKey) {
		// Matched on class alone, with no request id, since every ReportTask passes 0 as its first
		// base argument.
		if (taskKey.getTaskClass().equals(ReportTask.class)) {
			Bundle data = BaseApiTask.retrieveResult(taskKey);
			handleResult(data);
		}
	}

	private void handleResult(Bundle data) {
		DialogResultListener listener = getListener(DialogResultListener.class);
		// Both branches end with dismiss(); on failure, the possibly null bundle is passed on.
		if (data == null || !data.containsKey("data")) {

			if (listener!=null) {
				listener.onReportFailed(data);
			}

			dismiss();
		} else {
			Statement statement = data.getParcelable("data");

			if (listener!=null) {
				listener.onReportReady(statement);
			}

			dismiss();
		}
	}

	public interface DialogResultListener extends BaseDialogResultListener {
		void onReportReady(Statement statement);
		void onReportFailed(Bundle errorData);
	}

	private static class ReportTask extends BaseApiTask {

		protected ReportTask(String passhash) {
			super(0, passhash);
			// Stored ReportTask results are cleared on creation, so onResume() can't pick up an older
			// statement.
			clearAllResults(ReportTask.class);
		}

		@Override protected void loadInBackground(Object passhash, Bundle resultBundle) {
			String passhashHashed = (String) passhash;
			// -1 means no waiter id is stored, and the request is then built without one.
			long waiterId = Prefs.getWaiterId();
			ReqStatement reqStatement = waiterId != -1 ? new ReqStatement(waiterId) : new ReqStatement();

			String wrappedPasshash;

			long nonce = newNonce();
			// A new nonce is made for each request and sent alongside the hash wrapped with it.
			wrappedPasshash = wrapPassHash(passhashHashed, nonce);

			Statement statementResponse = getServer().doStatement(App.getInstance().deviceLogin.getToken(), wrappedPasshash, nonce, reqStatement);
			// The flag is true whenever a pass hash was given and false for a null one.
			statementResponse.setNeedsAuthorization(passhash!=null);

			resultBundle.putParcelable("data", statementResponse);
		}
	}

}
