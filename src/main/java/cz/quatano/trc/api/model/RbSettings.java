/*
 * Holds a settings record (type, serials, frequency with its unit, start date, range, limit,
 * server time, pending flag and supported card types) and carries it between Android components as
 * a Parcelable. writeToParcel and the Parcel constructor must visit the fields in the same order,
 * because a Parcel stores values without field names. CREATOR rebuilds an instance through that
 * constructor. Nullable dates travel as epoch milliseconds with -1 for null, and the nullable Long
 * limit goes through writeValue/readValue so that null survives the round trip.
 */
package cz.quatano.trc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

public class RbSettings implements Parcelable {
    String type;
    String serial;
    String temporarySerial;
    int frequency;
    String frequencyUnit;
    Date startDate;
    Range range;
    /**
     * Boxed, so it may be null; writeToParcel keeps null apart from zero by writing it with
     * writeValue.
     */
    Long limit;
    Date serverTime;
    boolean pendingSettingsExist;
    List<SupportedCardTypes> supportedCardTypes;

    public List<SupportedCardTypes> getSupportedCardTypes() {
        return supportedCardTypes;
    }

    public void setSupportedCardTypes(List<SupportedCardTypes> supportedCardTypes) {
        this.supportedCardTypes = supportedCardTypes;
    }

    public Date getServerTime() {
        return serverTime;
    }

    public void setServerTime(Date serverTime) {
        this.serverTime = serverTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getFrequencyUnit() {
        return frequencyUnit;
    }

    public void setFrequencyUnit(String frequencyUnit) {
        this.frequencyUnit = frequencyUnit;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Range getRange() {
        return range;
    }

    public void setRange(Range range) {
        this.range = range;
    }

    public Long getLimit() {
        return limit;
    }

    public void setLimit(Long limit) {
        this.limit = limit;
    }

    public boolean isPendingSettingsExist() {
        return pendingSettingsExist;
    }

    public void setPendingSettingsExist(boolean pendingSettingsExist) {
        this.pendingSettingsExist = pendingSettingsExist;
    }

    /**
     * The no-argument constructor leaves every reference field null, frequency at 0 and
     * pendingSettingsExist false until the setters run.
     */
    public RbSettings() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.serial);
        dest.writeString(this.temporarySerial);
        dest.writeInt(this.frequency);
        dest.writeString(this.frequencyUnit);
        // Dates are written as milliseconds since the epoch, with -1 standing for null; the
        // constructor turns -1 back into null, so a null startDate goes to -1 and comes back as
        // null.
        dest.writeLong(this.startDate != null ? this.startDate.getTime() : -1);
        dest.writeLong(this.serverTime != null ? this.serverTime.getTime() : -1);
        // Writes the Range class name and its contents, or a null marker when range is null;
        // readParcelable then needs Range's class loader to find the class again.
        dest.writeParcelable(this.range, 0);
        dest.writeValue(this.limit);
        // writeTypedList writes the list size and then each element's contents without class
        // names, so the reader must supply SupportedCardTypes.CREATOR; a null list is written as
        // size -1 and read back as null.
        dest.writeTypedList(this.supportedCardTypes);
        // The flag is stored as byte 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte(this.pendingSettingsExist ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reordering either side
     * shifts every later value and corrupts the object.
     */
    protected RbSettings(Parcel in) {
        this.type = in.readString();
        this.serial = in.readString();
        this.temporarySerial = in.readString();
        this.frequency = in.readInt();
        this.frequencyUnit = in.readString();
        // Both longs are read before either is converted, which matches the write order of
        // startDate then serverTime.
        long tmpStartDate = in.readLong();
        long tmpServerTime = in.readLong();
        this.startDate = tmpStartDate == -1 ? null : new Date(tmpStartDate);
        this.serverTime = tmpServerTime == -1 ? null : new Date(tmpServerTime);
        this.range = in.readParcelable(Range.class.getClassLoader());
        // readValue returns the boxed value, or null, as writeValue wrote it; the cast expects a
        // Long.
        this.limit = (Long) in.readValue(Long.class.getClassLoader());
        this.supportedCardTypes = in.createTypedArrayList(SupportedCardTypes.CREATOR);
        this.pendingSettingsExist = in.readByte() != 0;
    }

    public static final Parcelable.Creator<RbSettings> CREATOR = new Parcelable.Creator<RbSettings>() {
        @Override
        public RbSettings createFromParcel(Parcel source) {
            return new RbSettings(source);
        }

        @Override
        public RbSettings[] newArray(int size) {
            return new RbSettings[size];
        }
    };
}
