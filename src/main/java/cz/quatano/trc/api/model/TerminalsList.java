/*
 * Carries the terminals list that AdminTerminalsFragment stores in its arguments under "data".
 * getTerminals returns the field itself and may be null, which the fragment checks before copying
 * the list.
 */
package cz.quatano.trc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Terminals are parcelled as a typed list through Terminal.CREATOR.
 */
public class TerminalsList implements Parcelable {

    List<Terminal> terminals;

    public List<Terminal> getTerminals() {
        return terminals;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(terminals);
    }

    protected TerminalsList(Parcel in) {
        // A typed list stores no class name per element, so the reader must pass the CREATOR of
        // the same element type the writer used.
        this.terminals = in.createTypedArrayList(Terminal.CREATOR);
    }

    public static final Parcelable.Creator<TerminalsList> CREATOR = new Parcelable.Creator<TerminalsList>() {
        public final TerminalsList createFromParcel(Parcel source) {
            return new TerminalsList(source);
        }

        public final TerminalsList[] newArray(int size) {
            return new TerminalsList[size];
        }
    };
}
