/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lowercase hex characters. A null
 * input throws NullPointerException. Both checked exceptions are rethrown unchecked, since every
 * Java platform must provide MD5 and UTF-8.
 */
package com.cy.kindergarten.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @Title: MD5
 * @Package com.cy.kindergarten.util
 * @Description: MD5摘要，返回32位小写十六进制（UTF-8编码）
 */
public class MD5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The mask is needed because a byte sign-extends when shifted: byte -1 (0xff) >> 4
                // is -1, and & 0x0f gives 15, which is 'f'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                // The low nibble of the same byte fills the second hex character.
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
