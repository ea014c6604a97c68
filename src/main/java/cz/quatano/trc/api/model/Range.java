/*
 * Parcelable pair of long bounds, min and max, with getters and setters.
 */
package cz.quatano.trc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Range implements Parcelable {

    long min;
    long max;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The only constructor reads a Parcel, min then max in the order writeToParcel writes them, so
     * other code builds instances through CREATOR.
     */
    protected Range(Parcel in) {
        this.min = in.readLong();
        this.max = in.readLong();
    }

    public long getMin() {
        return min;
    }

    public void setMin(long min) {
        this.min = min;
    }

    public long getMax() {
        return max;
    }

    public void setMax(long max) {
        this.max = max;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(min);
        dest.writeLong(max);
    }

    public static final Parcelable.Creator<Range> CREATOR = new Parcelable.Creator<Range>() {
        public final Range createFromParcel(Parcel source) {
            return new Range(source);
        }

        public final Range[] newArray(int size) {
            return new Range[size];
        }
    };
}
