/*
 * Turns message HTML into text in two steps. First it decodes the named entities lt, gt, amp,
 * quot, apos and nbsp, plus decimal or hex numeric entities. Then it removes the comment markers
 * "<!--" and "-->" while keeping the text between them. Because decoding runs first, an escaped
 * "&lt;!--" also becomes "<!--" and is then removed.
 */
package com.cy.kindergarten.util;

/**
 * @Title: HtmlUtil
 * @Package com.cy.kindergarten.util
 * @Description: 消息内容转文本：解码HTML实体，去掉注释标记"<!--"和"-->"但保留其中的JSON
 */
public class HtmlUtil {

    public static String htmltoStr(String html) {
        if (html == null) {
            return "";
        }
        String str = decodeEntities(html);
        return str.replace("<!--", "").replace("-->", "");
    }

    private static String decodeEntities(String s) {
        // Fast path: without '&' there is nothing to decode, and the input is returned unchanged.
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            // An '&' is treated as an entity only when a ';' follows within 10 characters, e.g.
            // "&amp;" has semi - i = 4. Otherwise, or when the name is not recognised (as in
            // "&foo;"), the '&' is copied and scanning continues at the next character.
            if (semi > i && semi - i <= 10) {
                String entity = s.substring(i + 1, semi);
                String decoded = decodeEntity(entity);
                if (decoded != null) {
                    sb.append(decoded);
                    // Scanning resumes after the ';', so decoded output is never scanned again:
                    // "&amp;lt;" yields "&lt;", not "<".
                    i = semi + 1;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    private static String decodeEntity(String entity) {
        if (entity.equals("lt")) return "<";
        if (entity.equals("gt")) return ">";
        if (entity.equals("amp")) return "&";
        if (entity.equals("quot")) return "\"";
        if (entity.equals("apos")) return "'";
        // Non-breaking space is mapped to an ordinary space.
        if (entity.equals("nbsp")) return " ";
        if (entity.startsWith("#")) {
            try {
                // "#65" and "#x41" both give "A". A bad number throws NumberFormatException and an
                // out-of-range code point throws IllegalArgumentException. Both are caught and
                // return null, so the entity text is kept as typed.
                int code = entity.startsWith("#x") || entity.startsWith("#X")
                        ? Integer.parseInt(entity.substring(2), 16)
                        : Integer.parseInt(entity.substring(1));
                return new String(Character.toChars(code));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }
}
