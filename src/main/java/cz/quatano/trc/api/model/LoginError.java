/*
 * Parcelable login failure details: a count and a timer value, both readable only through getters.
 */
package cz.quatano.trc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginError implements Parcelable {

    private int count;
    private long timer;

    public int getCount() {
        return count;
    }

    public long getTimer() {
        return timer;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the int count before the long timer; the private Parcel constructor reads in that
     * same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.count);
        dest.writeLong(this.timer);
    }

    public LoginError() {
    }

    private LoginError(Parcel in) {
        this.count = in.readInt();
        this.timer = in.readLong();
    }

    public static final Parcelable.Creator<LoginError> CREATOR = new Parcelable.Creator<LoginError>() {
        public final LoginError createFromParcel(Parcel source) {
            return new LoginError(source);
        }

        public final LoginError[] newArray(int size) {
            return new LoginError[size];
        }
    };
}
