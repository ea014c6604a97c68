/*
 * Parcelable pair of a limit and a string list. The constructor must read them back in the exact
 * order and types that writeToParcel used, because a Parcel carries no field names.
 */
package cz.quatano.trc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A card type the terminal accepts: its payment limit and the regular expressions a card serial
 * of this type matches. Parcelled limit first, then the list.
 */
public class SupportedCardTypes implements Parcelable {

    long limit;
    List<String> regulars;

    public long getLimit() {
        return limit;
    }

    public List<String> getRegulars() {
        return regulars;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.limit);
        // Changing this order without changing the constructor would make readLong consume the
        // list's bytes.
        dest.writeStringList(this.regulars);
    }

    protected SupportedCardTypes(Parcel in) {
        this.limit = in.readLong();
        // createStringArrayList builds a new ArrayList, or returns null when a null list was
        // written, so getRegulars may return null.
        this.regulars = in.createStringArrayList();
    }

    public static final Parcelable.Creator<SupportedCardTypes> CREATOR = new Parcelable.Creator<SupportedCardTypes>() {
        public final SupportedCardTypes createFromParcel(Parcel source) {
            return new SupportedCardTypes(source);
        }

        public final SupportedCardTypes[] newArray(int size) {
            return new SupportedCardTypes[size];
        }
    };
}
