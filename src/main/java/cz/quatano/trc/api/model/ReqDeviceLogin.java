/*
 * Login request holding the sik and did values; ReqPinChange builds on it.
 */
package cz.quatano.trc.api.model;

public class ReqDeviceLogin {
    public ReqDeviceLogin(String sik, String did) {
        this.sik = sik;
        this.did = did;
    }

    String sik;
    String did;

    public String getSik() {
        return sik;
    }
}
