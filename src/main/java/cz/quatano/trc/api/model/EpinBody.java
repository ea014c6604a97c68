/*
 * Parcelable wrapper around one string, epinTPC.
 */
package cz.quatano.trc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EpinBody implements Parcelable{

    private String epinTPC;

    public String getEpinTPC() {
        return epinTPC;
    }

    public void setEpinTPC(String epinTPC) {
        this.epinTPC = epinTPC;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.epinTPC);
    }

    public EpinBody() {
    }

    /**
     * Unlike the other Parcel constructors in these models, this one is public; it reads the
     * single string that writeToParcel writes.
     */
    public EpinBody(Parcel in) {
        this.epinTPC = in.readString();
    }

    public static final Parcelable.Creator<EpinBody> CREATOR = new Parcelable.Creator<EpinBody>() {
        public final EpinBody createFromParcel(Parcel source) {
            return new EpinBody(source);
        }

        public final EpinBody[] newArray(int size) {
            return new EpinBody[size];
        }
    };
}
