/*
 * Session data for a logged-in device: token, key seed, terminal details, payment limit, waiters
 * and supported card types, plus a nonce counter. Many fields have only getters here. newNonce
 * advances the counter, so each call returns a value one higher than the previous call.
 */
package cz.quatano.trc.api.model;

import java.util.List;

public class DeviceLogin {

    protected long expiration;
    protected String token;
    protected String keySeed;
    protected String terminalId;
    protected String terminalType;
    protected long nonce;
    protected int paymentLimit;
    protected String email;
    protected boolean newVersion;
    protected List<Waiter> waiters;
    protected List<SupportedCardTypes> supportedCardTypes;

    public List<SupportedCardTypes> getSupportedCardTypes() {
        return supportedCardTypes;
    }

    public void setSupportedCardTypes(List<SupportedCardTypes> supportedCardTypes) {
        this.supportedCardTypes = supportedCardTypes;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    public String getToken() {
        return token;
    }

    public String getKeySeed() {
        return keySeed;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public int getPaymentLimit() {
        return paymentLimit;
    }

    public List<Waiter> getWaiters() {
        return waiters;
    }

    public boolean isNewVersion() {
        return newVersion;
    }

    public String getEmail() {
        return email;
    }

    public void setNewVersion(boolean newVersion) {
        this.newVersion = newVersion;
    }

    public long getExpiration() {
        return expiration;
    }

    /**
     * Increments before returning: with nonce at 5 the call stores and returns 6, so the starting
     * value itself is never handed out.
     */
    public long newNonce() {
        nonce++;
        return nonce;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
