/*
 * Request form of the settings, holding type, serial, temporary serial and limit, all as strings,
 * and passed as a Parcelable. Every field is written with writeString and read back with
 * readString in the same order, so null values survive. The two methods must change together.
 */
package cz.quatano.trc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ReqRbSettings implements Parcelable {
    String type;
    String serial;
    String temporarySerial;
    /**
     * Kept as a String here, while RbSettings holds its limit as a Long.
     */
    String limit;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getTemporarySerial() {
        return temporarySerial;
    }

    public void setTemporarySerial(String temporarySerial) {
        this.temporarySerial = temporarySerial;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.serial);
        dest.writeString(this.temporarySerial);
        dest.writeString(this.limit);
    }

    /**
     * The fields start null; set them through the setters before sending.
     */
    public ReqRbSettings() {
    }

    /**
     * Reads type, serial, temporarySerial and limit in the order writeToParcel wrote them.
     */
    protected ReqRbSettings(Parcel in) {
        this.type = in.readString();
        this.serial = in.readString();
        this.temporarySerial = in.readString();
        this.limit = in.readString();
    }

    public static final Parcelable.Creator<ReqRbSettings> CREATOR = new Parcelable.Creator<ReqRbSettings>() {
        @Override
        public ReqRbSettings createFromParcel(Parcel source) {
            return new ReqRbSettings(source);
        }

        @Override
        public ReqRbSettings[] newArray(int size) {
            return new ReqRbSettings[size];
        }
    };
}
