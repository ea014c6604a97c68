/*
 * Common parse for SELECT responses. The first value under fciTags[0] is required and is split
 * into dfName and fciProprietary, both also required; fciTags[1] is optional. Subclass
 * constructors run after this one and find valid already false if any required part is missing.
 */
package cz.quatano.trc.model.nfc;

import cz.quatano.trc.utils.TLVParser;

import java.util.HashMap;
import java.util.List;

public abstract class SelectResponse extends TLVResponse {

    private static final byte[][] fciTags = { { (byte) 0x6F }, { (byte) 0x90 } };
    private static final byte[][] templateTags = { { (byte) 0x84 }, { (byte) 0xA5 } };

    protected byte[] fciTemplate;
    protected byte[] issuerCertificate;

    protected byte[] dfName;
    protected byte[] fciProprietary;

    public SelectResponse(byte[] rawData) {
        super(rawData);
        if (valid) {
            try {
                HashMap<byte[], List<byte[]>> tlvValues = TLVParser.findTlvValues(fciTags, rawData);
                this.fciTemplate = tlvValues.get(fciTags[0]).get(0);
                try {
                    issuerCertificate = tlvValues.get(fciTags[1]).get(0);
                } catch (Exception e) {
                    // Absence is allowed here; an empty array keeps the subclasses' toString
                    // output printable.
                    issuerCertificate = new byte[0];
                }
                HashMap<byte[], List<byte[]>> templateValues = TLVParser.findTlvValues(templateTags, fciTemplate);
                this.dfName = templateValues.get(templateTags[0]).get(0);
                this.fciProprietary = templateValues.get(templateTags[1]).get(0);
            } catch (Exception e) {
                valid = false;
            }
        }
    }
}
