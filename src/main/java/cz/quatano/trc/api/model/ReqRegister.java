/*
 * Registration request of VAT id, triCode and pin, passed as a Parcelable; several request classes
 * copy these three fields from an instance, and ReqPassReset extends its parcel layout.
 */
package cz.quatano.trc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ReqRegister implements Parcelable {

    public ReqRegister(String vatId, String triCode, String pin) {
        this.vatId = vatId;
        this.triCode = triCode;
        this.pin = pin;
    }

    /**
     * Package-private so that subclasses and sibling request classes can read them directly from
     * another instance.
     */
    String vatId;
    String triCode;
    String pin;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.vatId);
        dest.writeString(this.triCode);
        dest.writeString(this.pin);
    }

    /**
     * Protected so that subclasses can call it and then read their own fields after these three
     * strings.
     */
    protected ReqRegister(Parcel in) {
        this.vatId = in.readString();
        this.triCode = in.readString();
        this.pin = in.readString();
    }

    public static final Parcelable.Creator<ReqRegister> CREATOR = new Parcelable.Creator<ReqRegister>() {
        @Override
        public ReqRegister createFromParcel(Parcel source) {
            return new ReqRegister(source);
        }

        @Override
        public ReqRegister[] newArray(int size) {
            return new ReqRegister[size];
        }
    };
}
