/*
 * Holds the waiters received from the server. getWaiters returns the stored list itself, so a
 * caller that changes it changes this object.
 */
package cz.quatano.trc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The waiters that transactions of a period can be filtered by. Waiters are parcelled as a typed
 * list through Waiter.CREATOR.
 */
public class TransactionKeys implements Parcelable {

    List<Waiter> waiters;

    public List<Waiter> getWaiters() {
        return waiters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(waiters);
    }

    protected TransactionKeys(Parcel in) {
        // A null list written by writeTypedList reads back as null, so callers must allow
        // getWaiters to return null.
        this.waiters = in.createTypedArrayList(Waiter.CREATOR);
    }

    public static final Parcelable.Creator<TransactionKeys> CREATOR = new Parcelable.Creator<TransactionKeys>() {
        public final TransactionKeys createFromParcel(Parcel source) {
            return new TransactionKeys(source);
        }

        public final TransactionKeys[] newArray(int size) {
            return new TransactionKeys[size];
        }
    };
}
