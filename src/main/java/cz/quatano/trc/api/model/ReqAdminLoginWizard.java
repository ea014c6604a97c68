/*
 * Register request copied from an existing ReqRegister, with a store id and did added; the
 * password hash is held in a transient field and read through getPassHash.
 */
package cz.quatano.trc.api.model;

public class ReqAdminLoginWizard extends ReqRegister {

    private transient String mPassHash;

    public ReqAdminLoginWizard(String passHash, long storeId, String did, ReqRegister reqRegister) {
        super(reqRegister.vatId, reqRegister.triCode, reqRegister.pin);
        mPassHash = passHash;
        this.storeId = storeId;
        this.did = did;
    }

    private long storeId;
    private String did;

    public String getPassHash() {
        return mPassHash;
    }
}
