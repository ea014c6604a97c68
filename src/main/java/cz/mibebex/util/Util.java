/*
 * Formats byte arrays as upper-case hex from one shared digit table, either packed or spaced; both
 * look up each byte's high nibble and then its low nibble.
 */
package cz.mibebex.util;

/**
 * Text forms of byte arrays, for logs of card replies.
 */
public class Util {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex, two digits a byte, no separators: {0x6F, 0x1A} gives "6F1A".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The shift sign-extends a negative byte, so the mask keeps only the high nibble:
            // (byte) 0xA5 >> 4 is -6, and -6 & 0x0F is 10, which gives 'A'.
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Upper-case hex with a space between bytes: {0x6A, 0x82} gives "6A 82".
     */
    public static String bytesToString(byte[] bytes) {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                str.append(' ');
            }
            str.append(HEX[(bytes[i] >> 4) & 0x0F]).append(HEX[bytes[i] & 0x0F]);
        }
        return str.toString();
    }
}
