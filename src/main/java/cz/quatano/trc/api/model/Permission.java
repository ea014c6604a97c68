/*
 * Parcelable pair of flags, reversal and statement, set only through the two-argument constructor.
 */
package cz.quatano.trc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Permission implements Parcelable {

    boolean reversal;
    boolean statement;

    public Permission(boolean reversal, boolean statement) {
        this.reversal = reversal;
        this.statement = statement;
    }

    public boolean isReversal() {
        return reversal;
    }

    public boolean isStatement() {
        return statement;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each flag is one byte, 1 or 0, written reversal first; the reader maps any non-zero byte to
     * true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(reversal ? (byte) 1 : (byte) 0);
        dest.writeByte(statement ? (byte) 1 : (byte) 0);
    }

    public Permission() {
    }

    private Permission(Parcel in) {
        this.reversal = in.readByte() != 0;
        this.statement = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Permission> CREATOR = new Parcelable.Creator<Permission>() {
        public final Permission createFromParcel(Parcel source) {
            return new Permission(source);
        }

        public final Permission[] newArray(int size) {
            return new Permission[size];
        }
    };
}
