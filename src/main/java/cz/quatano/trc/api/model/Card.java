/*
 * Parcelable card record carrying identifiers, type and status strings, a reimbursement flag and
 * two dates. Getters and setters expose each field, with the numeric id named remote id in the
 * accessors. writeToParcel and the Parcel constructor walk the fields in one fixed order, which
 * Parcel needs because it stores values by position.
 */
package cz.quatano.trc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Card implements Parcelable {

    /**
     * Exposed as getRemoteId and setRemoteId rather than under its own name.
     */
    long id;
    String serial;
    String temporarySerial;
    String cardType;
    String cardStatus;
    String lastStatus;
    boolean reimbursement;
    Date activationDate;
    Date lastStatusDate;

    public long getRemoteId() {
        return id;
    }

    public void setRemoteId(long id) {
        this.id = id;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getTemporarySerial() {
        return temporarySerial;
    }

    public void setTemporarySerial(String temporarySerial) {
        this.temporarySerial = temporarySerial;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(String cardStatus) {
        this.cardStatus = cardStatus;
    }

    public Date getActivationDate() {
        return activationDate;
    }

    public void setActivationDate(Date activationDate) {
        this.activationDate = activationDate;
    }

    public String getLastStatus() {
        return lastStatus;
    }

    public void setLastStatus(String lastStatus) {
        this.lastStatus = lastStatus;
    }

    public Date getLastStatusDate() {
        return lastStatusDate;
    }

    public void setLastStatusDate(Date lastStatusDate) {
        this.lastStatusDate = lastStatusDate;
    }

    public boolean isReimbursement() {
        return reimbursement;
    }

    public void setReimbursement(boolean reimbursement) {
        this.reimbursement = reimbursement;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.serial);
        dest.writeString(this.temporarySerial);
        dest.writeString(this.cardType);
        dest.writeString(this.cardStatus);
        dest.writeString(this.lastStatus);
        // The flag travels as a single byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(reimbursement ? (byte) 1 : (byte) 0);
        // Dates go through Java serialization and are cast back to Date when read.
        dest.writeSerializable(this.activationDate);
        dest.writeSerializable(this.lastStatusDate);
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, five strings, the flag byte, then the
     * two dates.
     */
    protected Card(Parcel in) {
        this.id = in.readLong();
        this.serial = in.readString();
        this.temporarySerial = in.readString();
        this.cardType = in.readString();
        this.cardStatus = in.readString();
        this.lastStatus = in.readString();
        this.reimbursement = in.readByte() != 0;
        this.activationDate = (Date) in.readSerializable();
        this.lastStatusDate = (Date) in.readSerializable();
    }

    public static final Parcelable.Creator<Card> CREATOR = new Parcelable.Creator<Card>() {
        public final Card createFromParcel(Parcel source) {
            return new Card(source);
        }

        public final Card[] newArray(int size) {
            return new Card[size];
        }
    };
}
