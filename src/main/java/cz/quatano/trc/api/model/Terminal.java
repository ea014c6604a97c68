/*
 * Parcelable wrapper around one terminal id string, so that terminals can travel inside
 * TerminalsList in a Bundle.
 */
package cz.quatano.trc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A terminal of the store, known by its id. The Parcel holds the id alone.
 */
public class Terminal implements Parcelable {

    String terminalId;

    public String getTerminalId() {
        return terminalId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.terminalId);
    }

    protected Terminal(Parcel in) {
        // The reader must consume exactly the one string that was written; a null id comes back as
        // null.
        this.terminalId = in.readString();
    }

    /**
     * TerminalsList passes this creator to createTypedArrayList to rebuild each element.
     */
    public static final Parcelable.Creator<Terminal> CREATOR = new Parcelable.Creator<Terminal>() {
        public final Terminal createFromParcel(Parcel source) {
            return new Terminal(source);
        }

        public final Terminal[] newArray(int size) {
            return new Terminal[size];
        }
    };
}
