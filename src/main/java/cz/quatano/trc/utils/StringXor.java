package cz.quatano.trc.utils;

import android.util.Base64;

public class StringXor {

        /**
         * Encrypt a string with a key using a XOR encryption scheme.
         * The result is base64-encoded.
        */
        public static String encode(String data, String key) {
                return Base64.encodeToString(xorBytes(data.getBytes(), key.getBytes()), Base64.DEFAULT);
        }

        /**
         * Decrypt a string with a key using a XOR decryption scheme
         */
        public static String decode(String xorBase64, String key) {
                return new String(xorBytes(Base64.decode(xorBase64, Base64.DEFAULT), key.getBytes()));
        }

        /**
         * The key repeats cyclically. Applying the same key twice restores the input, so decode
         * reverses encode when both sides use the same charset. An empty key throws
         * ArithmeticException.
         */
        private static byte[] xorBytes(byte[] data, byte[] key) {
                final byte[] ret = new byte[data.length];
                for (int i = 0; i < data.length; ++i) {
                        ret[i] = (byte) (data[i] ^ key[i % key.length]);
                }
                return ret;
        }
}
