/*
 * Wraps a single branch id so it can travel as a Parcelable; the id is the only value written and
 * read.
 */
package cz.quatano.trc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ReqBranchId implements Parcelable {
    long branchID;

    public ReqBranchId(long branchID) {
        this.branchID = branchID;
    }

    public long getBranchID() {
        return branchID;
    }

    public void setBranchID(long branchID) {
        this.branchID = branchID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the branch id is written, so the Parcel constructor reads exactly one long.
        dest.writeLong(this.branchID);
    }

    /**
     * Protected, so only subclasses, this package and CREATOR can build instances from a Parcel.
     */
    protected ReqBranchId(Parcel in) {
        this.branchID = in.readLong();
    }

    public static final Parcelable.Creator<ReqBranchId> CREATOR = new Parcelable.Creator<ReqBranchId>() {
        @Override
        public ReqBranchId createFromParcel(Parcel source) {
            return new ReqBranchId(source);
        }

        @Override
        public ReqBranchId[] newArray(int size) {
            return new ReqBranchId[size];
        }
    };
}
