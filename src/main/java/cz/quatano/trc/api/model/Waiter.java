/*
 * Parcelable waiter with a long id and a name, whose equality and hash use only the id, so two
 * Waiters with the same id but different names are equal. A Waiter built from an id alone has a
 * null name until it is read from a Parcel.
 */
package cz.quatano.trc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A waiter of the store. Two waiters are equal when their ids are, so a list is searched with
 * indexOf(new Waiter(id)). The id is parcelled before the name.
 */
public class Waiter implements Parcelable {

    private long waiterId;
    private String name;

    public Waiter(long waiterId) {
        this.waiterId = waiterId;
    }

    /**
     * An entry that stands for no single waiter, such as "all" in a filter. Its id is -1, the id
     * the callers treat as no waiter.
     */
    public static Waiter newSpecial(String name) {
        Waiter waiter = new Waiter(-1L);
        waiter.name = name;
        return waiter;
    }

    public long getWaiterId() {
        return waiterId;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) is false. The name is ignored, so a
        // newSpecial entry equals any other Waiter with id -1.
        return o instanceof Waiter && ((Waiter) o).waiterId == waiterId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits as Long.hashCode does: id 5 gives 5, and 1L << 32 gives
        // 1. It depends on waiterId alone, to agree with equals.
        return (int) (waiterId ^ (waiterId >>> 32));
    }

    /**
     * The name, which is what an ArrayAdapter of waiters shows in a spinner row.
     */
    @Override
    public String toString() {
        // Null for a Waiter made by Waiter(long), which never sets the name.
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.waiterId);
        dest.writeString(this.name);
    }

    /**
     * Private, unlike the other models' Parcel constructors, so only CREATOR inside this class
     * rebuilds a Waiter from a Parcel.
     */
    private Waiter(Parcel in) {
        this.waiterId = in.readLong();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<Waiter> CREATOR = new Parcelable.Creator<Waiter>() {
        public final Waiter createFromParcel(Parcel source) {
            return new Waiter(source);
        }

        public final Waiter[] newArray(int size) {
            return new Waiter[size];
        }
    };
}
