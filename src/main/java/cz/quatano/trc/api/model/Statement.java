/*
 * Statement data with a current and a statement TransactionSummary plus an authorization flag,
 * passed as a Parcelable. Only the two summaries are written to and read from the Parcel, in the
 * same order; the flag is set through its setter.
 */
package cz.quatano.trc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Statement implements Parcelable {

	public Statement() {
	}

	public TransactionSummary getSummaryCurrent() {
		return summaryCurrent;
	}

	public TransactionSummary getSummaryStatement() {
		return summaryStatement;
	}

	public boolean isAuthorizationNeeded() {
		return needsAuthorization;
	}

	public void setNeedsAuthorization(boolean needsAuthorization) {
		this.needsAuthorization = needsAuthorization;
	}

	private TransactionSummary summaryCurrent;
	private TransactionSummary summaryStatement;
	private boolean needsAuthorization;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each summary is written with its class name, or as null, and is read back with
		// TransactionSummary's class loader.
		dest.writeParcelable(summaryCurrent, 0);
		dest.writeParcelable(summaryStatement, 0);
	}

	/**
	 * Private, so instances come from a Parcel only through CREATOR.
	 */
	private Statement(Parcel in) {
		summaryCurrent = in.readParcelable(TransactionSummary.class.getClassLoader());
		summaryStatement = in.readParcelable(TransactionSummary.class.getClassLoader());
	}

	public static final Parcelable.Creator<Statement> CREATOR
			= new Parcelable.Creator<Statement>() {
		public Statement createFromParcel(Parcel in) {
			return new Statement(in);
		}

		public Statement[] newArray(int size) {
			return new Statement[size];
		}
	};

}
