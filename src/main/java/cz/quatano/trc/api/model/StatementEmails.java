/*
 * Parcelable holder of the Email entries, put whole into a Bundle by the statement-emails screen.
 * writeToParcel and the Parcel constructor must stay mirror images, and the nested Email follows
 * the same rule for its single string.
 */
package cz.quatano.trc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The addresses statements are mailed to. ReqStatementEmails sends the same list back. The
 * e-mails are parcelled as a typed list through Email.CREATOR.
 */
public class StatementEmails implements Parcelable {

    List<Email> statementEmails;

    public List<Email> getStatementEmails() {
        return statementEmails;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList also accepts a null list, which createTypedArrayList reads back as null,
        // so getStatementEmails can return null after a round trip.
        dest.writeTypedList(statementEmails);
    }

    protected StatementEmails(Parcel in) {
        this.statementEmails = in.createTypedArrayList(Email.CREATOR);
    }

    /**
     * The Parcelable machinery looks up this public static field by name to rebuild instances;
     * newArray backs reads of typed arrays.
     */
    public static final Parcelable.Creator<StatementEmails> CREATOR = new Parcelable.Creator<StatementEmails>() {
        public final StatementEmails createFromParcel(Parcel source) {
            return new StatementEmails(source);
        }

        public final StatementEmails[] newArray(int size) {
            return new StatementEmails[size];
        }
    };

    /**
     * One address. The Parcel holds the address alone.
     */
    public static class Email implements Parcelable {

        /**
         * The only field, so the Parcel for an Email holds exactly one string.
         */
        String email;

        public Email(String email) {
            this.email = email;
        }

        public String getEmail() {
            return email;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.email);
        }

        protected Email(Parcel in) {
            // readString returns null when a null address was written, so a null email survives
            // parcelling.
            this.email = in.readString();
        }

        public static final Parcelable.Creator<Email> CREATOR = new Parcelable.Creator<Email>() {
            public final Email createFromParcel(Parcel source) {
                return new Email(source);
            }

            public final Email[] newArray(int size) {
                return new Email[size];
            }
        };
    }
}
