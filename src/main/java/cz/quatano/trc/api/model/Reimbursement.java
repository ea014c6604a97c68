/*
 * Holds one reimbursement entry (type, serial, a date, a from/to period, an amount and a
 * transaction count) and carries it as a Parcelable; ReimbursementList parcels a list of these
 * entries through CREATOR. The write path and the read path must keep the same field order. Dates
 * use -1 for null, while the boxed amount and transactions go through writeValue/readValue so that
 * null is kept.
 */
package cz.quatano.trc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * There are no getters or setters, and the fields are package-private, so only code in this
 * package can read or set them directly.
 */
public class Reimbursement implements Parcelable {
    String type;
    String serial;
    Date date;
    Date dateFrom;
    Date dateTo;
    Long amount;
    Long transactions;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.serial);
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
        dest.writeLong(this.dateFrom != null ? this.dateFrom.getTime() : -1);
        dest.writeLong(this.dateTo != null ? this.dateTo.getTime() : -1);
        dest.writeValue(this.amount);
        dest.writeValue(this.transactions);
    }

    public Reimbursement() {
    }

    /**
     * Reads in the order type, serial, date, dateFrom, dateTo, amount, transactions, which matches
     * writeToParcel.
     */
    protected Reimbursement(Parcel in) {
        this.type = in.readString();
        this.serial = in.readString();
        long tmpDate = in.readLong();
        this.date = tmpDate == -1 ? null : new Date(tmpDate);
        long tmpDateFrom = in.readLong();
        this.dateFrom = tmpDateFrom == -1 ? null : new Date(tmpDateFrom);
        long tmpDateTo = in.readLong();
        this.dateTo = tmpDateTo == -1 ? null : new Date(tmpDateTo);
        this.amount = (Long) in.readValue(Long.class.getClassLoader());
        this.transactions = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Parcelable.Creator<Reimbursement> CREATOR = new Parcelable.Creator<Reimbursement>() {
        @Override
        public Reimbursement createFromParcel(Parcel source) {
            return new Reimbursement(source);
        }

        @Override
        public Reimbursement[] newArray(int size) {
            return new Reimbursement[size];
        }
    };
}
