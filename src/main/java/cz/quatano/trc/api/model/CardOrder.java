/*
 * Parcelable wrapper around a single temporary card serial.
 */
package cz.quatano.trc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CardOrder implements Parcelable {

    String temporarySerial;

    public String getTemporarySerial() {
        return temporarySerial;
    }

    public void setTemporarySerial(String temporarySerial) {
        this.temporarySerial = temporarySerial;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.temporarySerial);
    }

    /**
     * The only constructor takes a Parcel and is protected, so code outside this package that is
     * not a subclass obtains instances through CREATOR.
     */
    protected CardOrder(Parcel in) {
        this.temporarySerial = in.readString();
    }

    public static final Parcelable.Creator<CardOrder> CREATOR = new Parcelable.Creator<CardOrder>() {
        public final CardOrder createFromParcel(Parcel source) {
            return new CardOrder(source);
        }

        public final CardOrder[] newArray(int size) {
            return new CardOrder[size];
        }
    };
}
