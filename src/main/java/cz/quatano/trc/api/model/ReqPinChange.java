/*
 * Login request extended with a new PIN, which is held in a transient field and read through
 * getNewPin.
 */
package cz.quatano.trc.api.model;

public class ReqPinChange extends ReqDeviceLogin {
    public ReqPinChange(String sik, String did, String newPin) {
        super(sik, did);
        this.mNewPin = newPin;
    }

    private transient String mNewPin;

    public String getNewPin() {
        return mNewPin;
    }
}
