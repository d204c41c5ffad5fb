/*
 * Computes the MD5 digest of a string and returns it as exactly 32 lowercase hex characters.
 */
package com.pelmemex.corelib;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtil {
    public static String getMD5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] messageDigest = md.digest(input.getBytes());
            BigInteger number = new BigInteger(1, messageDigest);
            // BigInteger drops leading zero nibbles. A digest starting with byte 0x0a prints 31
            // characters, and the loop below pads it back to 32.
            String hashText = number.toString(16);

            // Add preceding zeros if the length is less than 32
            while (hashText.length() < 32) {
                hashText = "0" + hashText;
            }

            return hashText;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
