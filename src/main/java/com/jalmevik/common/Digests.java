package com.jalmevik.common;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * MD5 digests of byte arrays, plain or salted and repeated.
 */
public class Digests {

    /**
     * Unsalted and single round: the plain MD5 of input.
     */
    public static byte[] md5(byte[] input) throws GeneralSecurityException {
        return md5(input, null, 1);
    }

    /**
     * Digests the salt and then the input, then digests the result again iterations-1 times.
     */
    public static byte[] md5(byte[] input, byte[] salt, int iterations) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        if (salt != null) {
            digest.update(salt);
        }
        byte[] result = digest.digest(input);
        // Only the first round sees the salt. For example, iterations 3 gives MD5(MD5(MD5(salt +
        // input))), and 0 or less acts like 1.
        for (int i = 1; i < iterations; i++) {
            digest.reset();
            result = digest.digest(result);
        }
        return result;
    }
}
