/*
 * Password-reset request made of the register fields from a ReqRegister plus the store id taken
 * from a Branch, passed as a Parcelable. Its parcel layout is the parent's three strings followed
 * by one long.
 */
package cz.quatano.trc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ReqPassReset extends ReqRegister implements Parcelable {

    public ReqPassReset(ReqRegister reqRegister, Branch branch) {
        super(reqRegister.vatId, reqRegister.triCode, reqRegister.pin);
        this.storeId = branch.getStoreId();
    }

    long storeId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields must be written first, because the Parcel constructor calls
        // super(in) before it reads storeId.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.storeId);
    }

    private ReqPassReset(Parcel in) {
        super(in);
        this.storeId = in.readLong();
    }

    /**
     * Declaring CREATOR here hides ReqRegister.CREATOR, so parcels written by this class are
     * rebuilt as ReqPassReset.
     */
    public static final Parcelable.Creator<ReqPassReset> CREATOR = new Parcelable.Creator<ReqPassReset>() {
        @Override
        public ReqPassReset createFromParcel(Parcel source) {
            return new ReqPassReset(source);
        }

        @Override
        public ReqPassReset[] newArray(int size) {
            return new ReqPassReset[size];
        }
    };
}
