/*
 * Parcelable per-waiter totals read only through getters. The constructor mirrors writeToParcel in
 * order and type, first the string, then the int, then the double, so both must change together.
 */
package cz.quatano.trc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Totals of one waiter in a statement period. waiterName is null for transactions without a
 * waiter. Parcelled waiterName, count, then totalPrice.
 */
public class WaiterSummary implements Parcelable {

    String waiterName;
    int count;
    double totalPrice;

    public String getWaiterName() {
        return waiterName;
    }

    public int getCount() {
        return count;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so a summary without a waiter name round-trips with its name
        // still null.
        dest.writeString(this.waiterName);
        dest.writeInt(this.count);
        dest.writeDouble(this.totalPrice);
    }

    protected WaiterSummary(Parcel in) {
        this.waiterName = in.readString();
        this.count = in.readInt();
        // Read last because it was written last; moving this read would make it consume the
        // count's bytes.
        this.totalPrice = in.readDouble();
    }

    public static final Parcelable.Creator<WaiterSummary> CREATOR = new Parcelable.Creator<WaiterSummary>() {
        public final WaiterSummary createFromParcel(Parcel source) {
            return new WaiterSummary(source);
        }

        public final WaiterSummary[] newArray(int size) {
            return new WaiterSummary[size];
        }
    };
}
