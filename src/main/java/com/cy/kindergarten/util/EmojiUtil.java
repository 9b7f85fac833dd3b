/*
 * Removes every character outside the Basic Multilingual Plane, which take four bytes in UTF-8,
 * and every unpaired surrogate. A null input becomes an empty string.
 */
package com.cy.kindergarten.util;

/**
 * @Title: EmojiUtil
 * @Package com.cy.kindergarten.util
 * @Description: 过滤emoji等4字节（UTF-8）字符，服务器不支持存储
 */
public class EmojiUtil {

    public static String filterEmoji(String source) {
        if (source == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(source.length());
        for (int i = 0; i < source.length(); ) {
            int codePoint = source.codePointAt(i);
            // A valid surrogate pair yields a supplementary code point and is dropped whole. An
            // unpaired surrogate comes back as itself and is dropped by isSurrogate. Stepping by
            // charCount moves past both chars of a pair.
            if (!Character.isSupplementaryCodePoint(codePoint)
                    && !Character.isSurrogate((char) codePoint)) {
                sb.appendCodePoint(codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return sb.toString();
    }
}
