/*
 * Device registration request that copies the VAT id, triCode and pin out of a ReqRegister and
 * adds did and a store id; the pass hash is kept in a transient field for getPassHash.
 */
package cz.quatano.trc.api.model;

public class ReqDeviceReg {

    /**
     * register must not be null, because its fields are read directly.
     */
    public ReqDeviceReg(String passHash, String did, long storeId, ReqRegister register) {
        this.did = did;
        this.storeId = storeId;
        this.vatId = register.vatId;
        this.triCode = register.triCode;
        this.pin = register.pin;
        this.mPassHash = passHash;
    }

    protected String vatId;
    protected String triCode;
    protected String pin;
    protected String did;
    protected long storeId;

    private transient String mPassHash;

    public String getPassHash() {
        return mPassHash;
    }
}
