/*
 * Extracts values from a flat run of tag-length-value entries with one-byte lengths. findTlvValues
 * keeps passing the unread bytes to parseTlvEntry, which matches a tag only at the head and
 * returns the rest, so entries are consumed front to back.
 */
package cz.quatano.trc.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class TLVParser {

    /**
     * Returns {rest, value} when key sits at the head, else {data, null}; e.g. key 5A over 00 5A
     * 02 11 22 33 gives {33, 11 22}. An overrun or a length byte of 0x80 or above lands in the
     * catch.
     */
    private static byte[][] parseTlvEntry(byte[] key, byte[] data) {
        int i;
        for (i = 0; i < data.length && data[i] == 0; i++) {
        } /*skip zero padding*/
        if (i > 0 && i < data.length) {
            data = Arrays.copyOfRange(data, i, data.length);
        }
        try {
            for (i = 0; i < key.length; i++) {
                if (key[i] != data[i]) {
                    return new byte[][]{data, null};
                }
            }
            final byte[] value = new byte[data[i++]];
            for (int j = 0; j < value.length; j++) {
                value[j] = data[i + j];
            }

            final byte[] remainder = new byte[data.length - (i + value.length)];
            for (int j = 0; j < remainder.length; j++) {
                remainder[j] = data[i + value.length + j];
            }
            return new byte[][]{remainder, value};
        } catch (Exception e) {
            return new byte[][]{data, null};
        }
    }

    public static HashMap<byte[], List<byte[]>> findTlvValues(byte[][] keys, byte[] tlvData) {

        final HashMap<byte[], List<byte[]>> ret = new HashMap<>();

        /*sort keys by length, longest first*/
        keys = Arrays.copyOf(keys, keys.length);
        // Longest tags go first, so a two-byte tag is not taken by a one-byte key equal to its
        // first byte.
        Arrays.sort(keys, new Comparator<byte[]>() {
            @Override
            public int compare(byte[] bytes, byte[] bytes2) {
                return bytes2.length - bytes.length;
            }
        });

        boolean nextBatch;
        byte[][] res = new byte[][]{tlvData, null};
        // Passes repeat while any key matched; a head matching no key stops parsing.
        do {
            nextBatch = false;
            for (final byte[] key : keys) {
                res = parseTlvEntry(key, res[0]);
                if (res[1] == null) {
                    continue; /*nothing was found for this key*/
                }
                // byte[] keys compare by identity, so callers must look up with the arrays they
                // passed in.
                List<byte[]> value = ret.get(key);
                if (value == null) {
                    value = new ArrayList<>();
                }
                value.add(res[1]);
                ret.put(key, value);
                nextBatch = true;
            }
        } while (nextBatch);

        return ret;
    }
}
