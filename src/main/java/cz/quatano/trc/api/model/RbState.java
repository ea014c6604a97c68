/*
 * Holds a state snapshot (type, serial, current transaction count and amount, limit, frequency
 * with its unit, and four timestamps) and carries it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order, since the Parcel stores
 * values without names. CREATOR rebuilds instances through that constructor. Unlike RbSettings,
 * limit and the counters are primitive longs, so they are always written as plain longs and cannot
 * be null; only the Date fields use -1 to stand for null.
 */
package cz.quatano.trc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class RbState implements Parcelable {
    String type;
    String serial;
    /**
     * Primitive longs default to 0 on a new instance, so a state that was never filled in reports
     * zero count, amount and limit rather than null.
     */
    long actualTransactionCount;
    long actualTransactionAmount;
    long limit;
    long frequency;
    String frequencyUnit;
    Date startDate;
    Date lastDate;
    Date nextDate;
    Date serverTime;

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

    public long getActualTransactionCount() {
        return actualTransactionCount;
    }

    public void setActualTransactionCount(long actualTransactionCount) {
        this.actualTransactionCount = actualTransactionCount;
    }

    /**
     * Returns the primitive field boxed into a Long, which is therefore never null.
     */
    public Long getActualTransactionAmount() {
        return actualTransactionAmount;
    }

    public void setActualTransactionAmount(long actualTransactionAmount) {
        this.actualTransactionAmount = actualTransactionAmount;
    }

    public long getLimit() {
        return limit;
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }

    public long getFrequency() {
        return frequency;
    }

    public void setFrequency(long frequency) {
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

    public Date getLastDate() {
        return lastDate;
    }

    public void setLastDate(Date lastDate) {
        this.lastDate = lastDate;
    }

    public Date getNextDate() {
        return nextDate;
    }

    public void setNextDate(Date nextDate) {
        this.nextDate = nextDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.serial);
        dest.writeLong(this.actualTransactionCount);
        dest.writeLong(this.actualTransactionAmount);
        dest.writeLong(this.limit);
        dest.writeLong(this.frequency);
        dest.writeString(this.frequencyUnit);
        // Each date is written as epoch milliseconds, or as -1 when null; the four dates follow in
        // the order start, last, next, server time, and the constructor reads them back in that
        // same order.
        dest.writeLong(this.startDate != null ? this.startDate.getTime() : -1);
        dest.writeLong(this.lastDate != null ? this.lastDate.getTime() : -1);
        dest.writeLong(this.nextDate != null ? this.nextDate.getTime() : -1);
        dest.writeLong(this.serverTime != null ? this.serverTime.getTime() : -1);
    }

    /**
     * Empty constructor for code that fills the fields through the setters.
     */
    public RbState() {
    }

    /**
     * Mirrors writeToParcel field by field; a new field has to be added at the same position on
     * both sides, or every later read takes the wrong bytes.
     */
    protected RbState(Parcel in) {
        this.type = in.readString();
        this.serial = in.readString();
        this.actualTransactionCount = in.readLong();
        this.actualTransactionAmount = in.readLong();
        this.limit = in.readLong();
        this.frequency = in.readLong();
        this.frequencyUnit = in.readString();
        long tmpStartDate = in.readLong();
        // A stored -1 maps back to null and any other value to a Date with that millisecond time;
        // for example, 0 becomes the start of the epoch.
        this.startDate = tmpStartDate == -1 ? null : new Date(tmpStartDate);
        long tmpLastDate = in.readLong();
        this.lastDate = tmpLastDate == -1 ? null : new Date(tmpLastDate);
        long tmpNextDate = in.readLong();
        this.nextDate = tmpNextDate == -1 ? null : new Date(tmpNextDate);
        long tmpServerTime = in.readLong();
        this.serverTime = tmpServerTime == -1 ? null : new Date(tmpServerTime);
    }

    /**
     * Parcel readers use this CREATOR, for example through readParcelable or createTypedArrayList,
     * to rebuild RbState objects and arrays of them.
     */
    public static final Creator<RbState> CREATOR = new Creator<RbState>() {
        @Override
        public final RbState createFromParcel(Parcel in) {
            return new RbState(in);
        }

        @Override
        public final RbState[] newArray(int size) {
            return new RbState[size];
        }
    };
}
