/*
 * Request carrying a password string together with a pass hash kept by ReqPassHash.
 */
package cz.quatano.trc.api.model;

public class ReqAdminPassword extends ReqPassHash {
    public ReqAdminPassword(String passHash, String password) {
        super(passHash);
        this.pass = password;
    }

    private String pass;
}
