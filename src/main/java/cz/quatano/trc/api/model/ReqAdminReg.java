/*
 * Request holding a store id, an email and a password; getPassHash returns the stored pass value
 * itself.
 */
package cz.quatano.trc.api.model;

public class ReqAdminReg {

    public ReqAdminReg(long storeId, String email, String pass) {
        this.pass = pass;
        this.email = email;
        this.storeId = storeId;
    }

    private String email;
    private String pass;
    private long storeId;

    public String getPassHash() {
        return pass;
    }
}
