/*
 * Parcelable holder for an admin token and a password hash.
 */
package cz.quatano.trc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AdminLogin implements Parcelable {

    protected String adminToken;
    protected String passHash;

    public AdminLogin() {
    }

    public String getPassHash() {
        return passHash;
    }

    public void setPassHash(String passHash) {
        this.passHash = passHash;
    }

    public String getAdminToken() {
        return adminToken;
    }

    public void setAdminToken(String adminToken) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel values are read by position, so this order, adminToken then passHash, must match the
     * Parcel constructor below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.adminToken);
        dest.writeString(this.passHash);
    }

    protected AdminLogin(Parcel in) {
        this.adminToken = in.readString();
        this.passHash = in.readString();
    }

    public static final Parcelable.Creator<AdminLogin> CREATOR = new Parcelable.Creator<AdminLogin>() {
        public final AdminLogin createFromParcel(Parcel source) {
            return new AdminLogin(source);
        }

        public final AdminLogin[] newArray(int size) {
            return new AdminLogin[size];
        }
    };


}
