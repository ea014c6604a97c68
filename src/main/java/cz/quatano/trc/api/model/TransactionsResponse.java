/*
 * Parcelable wrapper that lets a list of Transaction records go into a Bundle as one value;
 * getTransactions hands out the list itself.
 */
package cz.quatano.trc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One page of transactions. Transactions are parcelled as a typed list through
 * Transaction.CREATOR.
 */
public class TransactionsResponse implements Parcelable {

    List<Transaction> transactions;

    public List<Transaction> getTransactions() {
        return transactions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(transactions);
    }

    protected TransactionsResponse(Parcel in) {
        // createTypedArrayList builds a fresh ArrayList and rebuilds each element with
        // Transaction.CREATOR; a null list written by writeTypedList comes back as null.
        this.transactions = in.createTypedArrayList(Transaction.CREATOR);
    }

    public static final Parcelable.Creator<TransactionsResponse> CREATOR = new Parcelable.Creator<TransactionsResponse>() {
        public final TransactionsResponse createFromParcel(Parcel source) {
            return new TransactionsResponse(source);
        }

        public final TransactionsResponse[] newArray(int size) {
            return new TransactionsResponse[size];
        }
    };
}
