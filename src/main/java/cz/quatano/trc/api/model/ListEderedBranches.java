/*
 * Holds a list of EdenredBranch objects, returned by getBranches, and implements Parcelable with a
 * CREATOR that calls the Parcel constructor.
 */
package cz.quatano.trc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ListEderedBranches implements Parcelable{

    List<EdenredBranch> branches;

    public List<EdenredBranch> getBranches() {
        return branches;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    protected ListEderedBranches(Parcel in) {
    }

    public static final Parcelable.Creator<ListEderedBranches> CREATOR = new Parcelable.Creator<ListEderedBranches>() {
        public final ListEderedBranches createFromParcel(Parcel source) {
            return new ListEderedBranches(source);
        }

        public final ListEderedBranches[] newArray(int size) {
            return new ListEderedBranches[size];
        }
    };
}
