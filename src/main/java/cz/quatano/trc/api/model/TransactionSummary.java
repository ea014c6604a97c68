/*
 * Parcelable totals for one period: count, total price, the from and to bounds, and the current
 * flag. The constructor reads int, double, long, long and byte in exactly the written order;
 * reading any one with the wrong width would shift every value after it.
 */
package cz.quatano.trc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Totals of one statement period. from and to are epoch milliseconds; the current (open) period
 * has no end. Parcelled count, totalPrice, from, to, then current as one byte.
 */
public class TransactionSummary implements Parcelable {

    int count;
    double totalPrice;
    long from;
    long to;
    boolean current;

    public int getCount() {
        return count;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public long getFrom() {
        return from;
    }

    public long getTo() {
        return to;
    }

    public boolean isCurrent() {
        return current;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.count);
        dest.writeDouble(this.totalPrice);
        dest.writeLong(this.from);
        dest.writeLong(this.to);
        // The boolean is written as byte 1 or 0, and the constructor turns any non-zero byte back
        // into true.
        dest.writeByte(current ? (byte) 1 : (byte) 0);
    }

    protected TransactionSummary(Parcel in) {
        this.count = in.readInt();
        this.totalPrice = in.readDouble();
        this.from = in.readLong();
        this.to = in.readLong();
        this.current = in.readByte() != 0;
    }

    public static final Parcelable.Creator<TransactionSummary> CREATOR = new Parcelable.Creator<TransactionSummary>() {
        public final TransactionSummary createFromParcel(Parcel source) {
            return new TransactionSummary(source);
        }

        public final TransactionSummary[] newArray(int size) {
            return new TransactionSummary[size];
        }
    };
}
