/*
 * Parcelable payment outcome with a code, a message and an epinRemainingAttempts count.
 */
package cz.quatano.trc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentResult implements Parcelable{

    private String code;
    private String message;
    private int epinRemainingAttempts;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getEpinRemainingAttempts() {
        return epinRemainingAttempts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The int goes first, before code and message, unlike the field declaration order; the Parcel
     * constructor mirrors this, so both must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.epinRemainingAttempts);
        dest.writeString(this.code);
        dest.writeString(this.message);
    }

    public PaymentResult(){}

    protected PaymentResult(Parcel in) {
        this.epinRemainingAttempts = in.readInt();
        this.code = in.readString();
        this.message = in.readString();
    }

    public static final Parcelable.Creator<PaymentResult> CREATOR = new Parcelable.Creator<PaymentResult>() {
        public final PaymentResult createFromParcel(Parcel source) {
            return new PaymentResult(source);
        }

        public final PaymentResult[] newArray(int size) {
            return new PaymentResult[size];
        }
    };
}
