/*
 * Two string helpers: a salted MD5 hex digest, and a reversible per-character XOR.
 */
package com.valdevo.battery.core.cache.store;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheUtils {

    public static String md5(String str) {
        String md5str = "";
        String prepared = "12@$Q@4&#%^$*?~" + str;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(prepared.getBytes(), 0, prepared.length());
            // Converting through BigInteger drops leading zero digits, so the hex string can be
            // shorter than 32 characters.
            md5str = new BigInteger(1, messageDigest.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
        }
        return md5str;
    }

    public static String xorString(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0, len = str.length(); i < len; i++) {
            int c = str.charAt(i);
            // XOR with 0xff flips the low eight bits, so applying the method twice gives back the
            // input; for example, 'A' (0x41) becomes 0xBE and then 0x41 again.
            sb.append((char) (c ^ 0xff));
        }
        return sb.toString();
    }

}
