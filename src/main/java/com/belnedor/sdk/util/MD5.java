/*
 * Hashes a byte array with MD5 and returns lowercase hex.
 */
package com.belnedor.sdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /** 32位小写的MD5 */
    public static String toMd5(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest(bytes)) {
                // Masking with 0xff and formatting with %02x give two digits per byte, keeping
                // leading zeros. Byte 10 gives "0a" and byte -1 gives "ff", so 16 bytes give 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
