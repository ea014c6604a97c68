/*
 * Parses a SELECT response whose proprietary data holds a list of applications. On top of
 * SelectResponse, it takes the first value under fciTag from fciProprietary. It then collects
 * every value under appTemplateTag inside that value and turns each one into an
 * ApplicationTemplate, dropping those that fail to parse. A missing required piece makes the whole
 * response invalid.
 */
package cz.quatano.trc.model.nfc;

import cz.quatano.trc.utils.TLVParser;
import cz.mibebex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PPSESelectResponse extends SelectResponse {

    private static final byte[][] fciTag = { { (byte) 0xBF, (byte) 0x0C } };
    private static final byte[][] appTemplateTag = { { (byte) 0x61 } };

    private byte[] fciIssuerData;
    public List<ApplicationTemplate> templates;

    public PPSESelectResponse(byte[] rawData) {
        super(rawData);
        if (valid) {
            try {
                // Required: a null or empty lookup result throws here and clears valid.
                fciIssuerData = TLVParser.findTlvValues(fciTag, fciProprietary).get(fciTag[0]).get(0);
                // Unlike the other lookups, this one keeps all values of the tag, one per
                // application entry. A null list throws in the loop below and marks the response
                // invalid.
                List<byte[]> templateList = TLVParser.findTlvValues(appTemplateTag, fciIssuerData).get(appTemplateTag[0]);
                templates = new ArrayList<>();
                for (byte[] b: templateList) {
                    ApplicationTemplate t = new ApplicationTemplate(b);
                    // Invalid entries are skipped silently, so templates can end up empty while
                    // the response stays valid.
                    if (t.isValid())
                        templates.add(t);
                }
            } catch (Exception ignore) {
                valid = false;
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("PPSE Response");
        str.append(String.format("\n[6f]: %s", Util.bytesToHex(fciTemplate)));
        str.append(String.format("\n[\t84]: %s", Util.bytesToHex(dfName)));
        str.append(String.format("\n[\tA5]: %s", Util.bytesToHex(fciProprietary)));
        str.append(String.format("\n[\t\tBF0C]: %s", Util.bytesToHex(fciIssuerData)));
        for (ApplicationTemplate t : templates) {
            str.append(String.format("\n[\t\t\t61]: %s", Util.bytesToHex(t.rawData)));
            str.append(String.format("\n[\t\t\t\t4F]: %s", Util.bytesToHex(t.aid)));
            str.append(String.format("\n[\t\t\t\t87]: %s", Util.bytesToHex(t.priorityIndicator)));
            str.append(String.format("\n[\t\t\t\t50]: %s", Util.bytesToHex(t.label)));
        }

        str.append(String.format("\n[90]: %s", Util.bytesToHex(issuerCertificate)));

        return str.toString();
    }

    /**
     * One application entry. aid and priorityIndicator are required; label is optional and becomes
     * an empty array when absent.
     */
    public static class ApplicationTemplate extends TLVResponse {

        private static final byte[][] tags = { { (byte) 0x4F }, { (byte) 0x87 }, { (byte) 0x50 } };

        public byte[] aid;
        private byte[] priorityIndicator;
        private byte[] label;

        public ApplicationTemplate(byte[] rawData) {
            super(rawData);
            if (valid) {
                try {
                    // Searches the entry's own bytes; results are read back with the same tags
                    // array objects, because byte[] keys match only by identity.
                    HashMap<byte[], List<byte[]>> values = TLVParser.findTlvValues(tags, rawData);
                    aid = values.get(tags[0]).get(0);
                    priorityIndicator = values.get(tags[1]).get(0);
                    try {
                        label = values.get(tags[2]).get(0);
                    } catch (Exception e) {
                        label = new byte[0];
                    }
                } catch (Exception e) {
                    valid = false;
                }
            }
        }
    }
}
