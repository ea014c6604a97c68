/*
 * Parses the response to an application SELECT. After SelectResponse has split out fciProprietary,
 * this looks up six tags inside it and keeps the first value of each. Any missing tag gets an
 * empty array instead. Only a failure of the lookup call itself marks the response invalid.
 * toString prints each part as hex, indented by nesting.
 */
package cz.quatano.trc.model.nfc;

import cz.quatano.trc.utils.TLVParser;
import cz.mibebex.util.Util;

import java.util.HashMap;
import java.util.List;

public class MCSelectResponse extends SelectResponse {

    /**
     * Lookups pass these same array objects back to the map, because byte[] keys in a HashMap
     * compare by identity, not by content. tags[i] feeds the i-th field below.
     */
    private static final byte[][] tags = {{(byte) 0x50}, {(byte) 0x87}, {(byte) 0x5F, (byte) 0x2D},
            {(byte) 0x9F, (byte) 0x11}, {(byte) 0x9F, (byte) 0x12}, {(byte) 0xBF, (byte) 0x0C}};

    private byte[] applicationLabel;
    private byte[] priorityIndicator;
    private byte[] languagePreference;
    private byte[] issuerCodeTable;
    private byte[] preferredName;
    private byte[] fciIssuerData;

    public MCSelectResponse(byte[] response) {
        super(response);
        // Skipped when the base parse failed, which leaves every field of this class null.
        if (valid) {
            try {
                HashMap<byte[], List<byte[]>> tlvValues = TLVParser.findTlvValues(tags, fciProprietary);
                try {
                    // A null list (tag absent) or an empty list throws here. The catch substitutes
                    // an empty array, so one missing tag does not invalidate the response.
                    applicationLabel = tlvValues.get(tags[0]).get(0);
                } catch (Exception e) {
                    applicationLabel = new byte[0];
                }
                try {
                    priorityIndicator = tlvValues.get(tags[1]).get(0);
                } catch (Exception e) {
                    priorityIndicator = new byte[0];
                }
                try {
                    languagePreference = tlvValues.get(tags[2]).get(0);
                } catch (Exception e) {
                    languagePreference = new byte[0];
                }
                try {
                    issuerCodeTable = tlvValues.get(tags[3]).get(0);
                } catch (Exception e) {
                    issuerCodeTable = new byte[0];
                }
                try {
                    preferredName = tlvValues.get(tags[4]).get(0);
                } catch (Exception e) {
                    preferredName = new byte[0];
                }
                try {
                    fciIssuerData = tlvValues.get(tags[5]).get(0);
                } catch (Exception e) {
                    fciIssuerData = new byte[0];
                }
            } catch (Exception e) {
                // Reached only when findTlvValues itself throws; the per-tag catches handle
                // missing values.
                valid = false;
            }
        }
    }

    @Override
    public String toString() {
        return "MC response"
                + String.format("\n[6f]: %s", Util.bytesToHex(fciTemplate))
                + String.format("\n[\t84]: %s", Util.bytesToHex(dfName))
                + String.format("\n[\tA5]: %s", Util.bytesToHex(fciProprietary))
                + String.format("\n[\t\t50]: %s", Util.bytesToHex(applicationLabel))
                + String.format("\n[\t\t87]: %s", Util.bytesToHex(priorityIndicator))
                + String.format("\n[\t\t5F2D]: %s", Util.bytesToHex(languagePreference))
                + String.format("\n[\t\t9F11]: %s", Util.bytesToHex(issuerCodeTable))
                + String.format("\n[\t\t9F12]: %s", Util.bytesToHex(preferredName))
                + String.format("\n[\t\tBF0C]: %s", Util.bytesToHex(fciIssuerData))
                + String.format("\n[90]: %s", Util.bytesToHex(issuerCertificate));
    }
}
