/*
 * Base for requests that carry a password hash in a transient field, exposed through getPassHash.
 */
package cz.quatano.trc.api.model;

public class ReqPassHash {

    public ReqPassHash(String passHash) {
        mPassHash = passHash;
    }

    private transient String mPassHash;

    public String getPassHash() {
        return mPassHash;
    }
}
