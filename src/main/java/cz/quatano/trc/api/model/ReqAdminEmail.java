/*
 * Request body that carries one e-mail address along with the pass hash kept by ReqPassHash.
 */
package cz.quatano.trc.api.model;

public class ReqAdminEmail extends ReqPassHash {

    /**
     * Only email is serialized; the hash stays transient in ReqPassHash and goes in the Pass
     * header.
     */
    public ReqAdminEmail(String passHash, String email) {
        super(passHash);
        this.email = email;
    }

    String email;

    public String getEmail() {
        return email;
    }
}
