/*
 * Turns a string into a hex digest. The one-argument form fixes SHA-256 over UTF-8 and delegates
 * to the general form, which hashes the encoded bytes and writes each digest byte as two
 * lower-case hex digits.
 */
package cz.mibebex.hash;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex digests of strings.
 */
public class Hash {

    /**
     * SHA-256 of the UTF-8 bytes, as lower-case hex.
     */
    public static String hash(String text) {
        try {
            return hash(text, "SHA-256", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected here and is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static String hash(String text, String algorithm, String charset) throws UnsupportedEncodingException {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(charset));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a byte's unsigned value padded to two digits, so 0x0A gives "0a" and
                // -1 gives "ff"; a 32-byte SHA-256 digest yields 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
