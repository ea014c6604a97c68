/*
 * Parcelable record of one transaction, exposed through getters only. writeToParcel and the Parcel
 * constructor walk the six fields in the same order and with the same types, so a new field must
 * be added at the same place in both or every later value shifts.
 */
package cz.quatano.trc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One payment or reversal. timestamp is epoch milliseconds and waiterName is null when no waiter
 * was chosen. Parcelled in declaration order, reversal as one byte.
 */
public class Transaction implements Parcelable {

    long transactionId;
    double amount;
    boolean reversal;
    String terminalId;
    long timestamp;
    String waiterName;

    public long getTransactionId() {
        return transactionId;
    }

    public double getAmount() {
        return amount;
    }

    public boolean isReversal() {
        return reversal;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getWaiterName() {
        return waiterName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.transactionId);
        // The amount is written as a full double, with no rounding to cents.
        dest.writeDouble(this.amount);
        // The flag is written as a one-byte 1 or 0, and the constructor reads any non-zero byte as
        // true.
        dest.writeByte(reversal ? (byte) 1 : (byte) 0);
        dest.writeString(this.terminalId);
        dest.writeLong(this.timestamp);
        // writeString keeps null, so a transaction without a waiter reads back with a null
        // waiterName.
        dest.writeString(this.waiterName);
    }

    protected Transaction(Parcel in) {
        this.transactionId = in.readLong();
        this.amount = in.readDouble();
        this.reversal = in.readByte() != 0;
        this.terminalId = in.readString();
        this.timestamp = in.readLong();
        this.waiterName = in.readString();
    }

    public static final Parcelable.Creator<Transaction> CREATOR = new Parcelable.Creator<Transaction>() {
        public final Transaction createFromParcel(Parcel source) {
            return new Transaction(source);
        }

        public final Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };
}
