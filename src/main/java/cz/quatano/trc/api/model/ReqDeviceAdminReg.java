/*
 * Device registration that adds an email and a password; the same pass also goes to ReqDeviceReg
 * as its pass hash.
 */
package cz.quatano.trc.api.model;

public class ReqDeviceAdminReg extends ReqDeviceReg {

    public ReqDeviceAdminReg(String email, String pass, String did, long storeId, ReqRegister register) {
        super(pass, did, storeId, register);
        this.pass = pass;
        this.email = email;
    }

    private String email;
    private String pass;
}
