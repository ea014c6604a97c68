/*
 * Parses a record-read response. The first value under outerTags[0] is required and is searched
 * again for recordTags, of which only entry 3 is kept, as track1Data. A missing outerTags[1] value
 * and a missing track1Data both fall back to empty arrays. Any other failure marks the response
 * invalid.
 */
package cz.quatano.trc.model.nfc;

import cz.quatano.trc.utils.TLVParser;
import cz.mibebex.util.Util;

import java.util.HashMap;
import java.util.List;

public class ReadSfi1Response extends TLVResponse {

    private static final byte[][] outerTags =  { { (byte) 0x70 }, { (byte) 0x90 } };
    private static final byte[][] recordTags = {
            { (byte) 0x9F, (byte) 0x6C }, { (byte) 0x9F, (byte) 0x62 },
            { (byte) 0x9F, (byte) 0x63 }, { (byte) 0x56 }, { (byte) 0x9F, (byte) 0x64 },
            { (byte) 0x9F, (byte) 0x65 }, { (byte) 0x9F, (byte) 0x66 }, { (byte) 0x9F, (byte) 0x6B },
            { (byte) 0x9F, (byte) 0x67 }, { (byte) 0x9F, (byte) 0x68 }
    };

    private byte[] recordTemplate;
    private byte[] issuerCertificate;

    public byte[] track1Data;

    public ReadSfi1Response(byte[] responseData) {
        super(responseData);
        if (valid) {
            try {
                HashMap<byte[], List<byte[]>> tlvValues = TLVParser.findTlvValues(outerTags, responseData);
                // Required: if this value is absent, the exception is caught below and valid
                // becomes false.
                this.recordTemplate = tlvValues.get(outerTags[0]).get(0);
                try {
                    issuerCertificate = tlvValues.get(outerTags[1]).get(0);
                } catch (Exception e) {
                    issuerCertificate = new byte[0];
                }
                HashMap<byte[], List<byte[]>> recordValues = TLVParser.findTlvValues(recordTags, recordTemplate);
                try {
                    // Index 3 is the only recordTags entry read; if it is missing, track1Data
                    // becomes an empty array.
                    track1Data = recordValues.get(recordTags[3]).get(0);
                } catch (Exception e) {
                    track1Data = new byte[0];
                }
            } catch (Exception e) {
                valid = false;
            }
        }
    }

    @Override
    public String toString() {
        return "SFI 1 Record"
                + String.format("\n[70]: %s", Util.bytesToHex(recordTemplate))
                + String.format("\n[\t56]: %s", Util.bytesToHex(track1Data))
                + String.format("\n[90]: %s", Util.bytesToHex(issuerCertificate));
    }
}
