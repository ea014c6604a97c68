/*
 * Parcelable description of a store branch, with an admin flag derived from whether an email is
 * present.
 */
package cz.quatano.trc.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Branch implements Parcelable {

    private long storeId;
    private String partnerName;
    private String storeName;
    private String address;
    private String email;

    public long getStoreId() {
        return storeId;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getAddress() {
        return address;
    }

    /**
     * TextUtils.isEmpty is true for both null and an empty string, so a branch with no email or an
     * empty one is not admin, and any non-empty email makes it admin.
     */
    public boolean isAdmin() {
        return !TextUtils.isEmpty(email);
    }

    public String getEmail() {
        return email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes storeId first, then the four strings in the order the private Parcel constructor
     * reads them; changing one side alone shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.storeId);
        dest.writeString(this.partnerName);
        dest.writeString(this.storeName);
        dest.writeString(this.address);
        dest.writeString(this.email);
    }

    public Branch() {
    }

    private Branch(Parcel in) {
        this.storeId = in.readLong();
        this.partnerName = in.readString();
        this.storeName = in.readString();
        this.address = in.readString();
        this.email = in.readString();
    }

    public static final Parcelable.Creator<Branch> CREATOR = new Parcelable.Creator<Branch>() {
        public final Branch createFromParcel(Parcel source) {
            return new Branch(source);
        }

        public final Branch[] newArray(int size) {
            return new Branch[size];
        }
    };
}
