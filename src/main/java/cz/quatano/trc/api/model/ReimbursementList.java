/*
 * Wraps a list of Reimbursement objects so the whole list can be passed as one Parcelable; the
 * list is written with writeTypedList and rebuilt through Reimbursement.CREATOR.
 */
package cz.quatano.trc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ReimbursementList implements Parcelable {
    List<Reimbursement> reimbursements;

    public List<Reimbursement> getReimbursements() {
        return reimbursements;
    }

    public void setReimbursements(List<Reimbursement> reimbursements) {
        this.reimbursements = reimbursements;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the element count and then each element's own contents; a null list is written as
        // count -1.
        dest.writeTypedList(this.reimbursements);
    }

    public ReimbursementList() {
    }

    protected ReimbursementList(Parcel in) {
        // Returns a new ArrayList filled by Reimbursement.CREATOR, or null when the count read is
        // -1, so an empty list and a null list stay distinct.
        this.reimbursements = in.createTypedArrayList(Reimbursement.CREATOR);
    }

    public static final Parcelable.Creator<ReimbursementList> CREATOR = new Parcelable.Creator<ReimbursementList>() {
        @Override
        public ReimbursementList createFromParcel(Parcel source) {
            return new ReimbursementList(source);
        }

        @Override
        public ReimbursementList[] newArray(int size) {
            return new ReimbursementList[size];
        }
    };
}
