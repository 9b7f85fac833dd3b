/*
 * Null-safe string helpers: an emptiness check and joining strings with a separator.
 */
package com.cy.kindergarten.util;

import java.util.Iterator;

/**
 * @Title: StringUtils
 * @Package com.cy.kindergarten.util
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        // Null and "" both count as empty.
        return str == null || str.length() == 0;
    }

    /**
     * A null list returns null. Null elements add no text, but their separators are still written,
     * so ["a", null, "b"] with "," gives "a,,b". A null separator simply joins the strings
     * together.
     */
    public static String join(Iterable<String> list, String separator) {
        StringBuilder sb = new StringBuilder();
        if (list == null) {
            return null;
        }
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            String s = it.next();
            if (s != null) {
                sb.append(s);
            }
            if (it.hasNext() && separator != null) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    public static String join(Iterable<String> list, char separator) {
        // Joins with the char turned into a one-character string.
        return join(list, String.valueOf(separator));
    }
}
