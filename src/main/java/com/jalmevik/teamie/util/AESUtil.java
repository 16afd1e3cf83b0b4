package com.jalmevik.teamie.util;

import com.jalmevik.common.StringUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns a decimal user id into the IM user name and back: AES (ECB, PKCS5 padding) under KEY,
 * written as uppercase hex.
 */
public class AESUtil {

    /**
     * The 16-byte AES key; the backend that creates the IM accounts must use the same one.
     */
    public static String KEY = "TeamieImUserKey1";

    /**
     * The UTF-8 bytes are padded to whole 16-byte blocks. A 6-digit id fills one block, so it
     * gives 32 hex characters.
     */
    public static String encrypt(String content) throws Exception {
        return StringUtil.parseByte2HexStr(getCipher(Cipher.ENCRYPT_MODE).doFinal(content.getBytes("UTF-8")));
    }

    public static String decrypt(String hex) throws Exception {
        return new String(getCipher(Cipher.DECRYPT_MODE).doFinal(StringUtil.parseHexStr2Byte(hex)), "UTF-8");
    }

    private static Cipher getCipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // KEY must encode to 16, 24 or 32 UTF-8 bytes, or init throws InvalidKeyException.
        cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
        return cipher;
    }
}
