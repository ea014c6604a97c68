/*
 * Base for parsed responses: keeps the raw bytes and a valid flag that starts true only for
 * non-null, non-empty input. Subclasses may clear the flag.
 */
package cz.quatano.trc.model.nfc;

public abstract class TLVResponse {

    protected byte[] rawData;
    protected boolean valid;

    public TLVResponse(byte[] rawData) {
        this.rawData = rawData;
        this.valid = (this.rawData != null && this.rawData.length > 0);
    }

    public final boolean isValid() {
        return valid;
    }
}
