/*
 * Parcelable list of Card objects.
 */
package cz.quatano.trc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ListCards implements Parcelable {

    List<Card> cards;

    public List<Card> getCards() {
        return cards;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each Card is written through its own writeToParcel and rebuilt by Card.CREATOR, so
        // Card's field order sets the format of the list.
        dest.writeTypedList(cards);
    }

    protected ListCards(Parcel in) {
        this.cards = in.createTypedArrayList(Card.CREATOR);
    }

    public static final Parcelable.Creator<ListCards> CREATOR = new Parcelable.Creator<ListCards>() {
        public final ListCards createFromParcel(Parcel source) {
            return new ListCards(source);
        }

        public final ListCards[] newArray(int size) {
            return new ListCards[size];
        }
    };
}
