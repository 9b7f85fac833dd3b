package backend;

import com.sun.net.httpserver.Headers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 一个请求: 规整后的路径, 查询串+表单参数, JSON 体, multipart 各部分 */
final class Req {

    /** multipart 的一部分 */
    static final class Part {
        String name;
        String fileName;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    final String method;
    final String path;
    final Headers headers;
    final byte[] body;
    final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
    final Map<String, List<String>> query = new LinkedHashMap<String, List<String>>();
    final List<Part> parts = new ArrayList<Part>();
    Map<String, Object> json = new LinkedHashMap<String, Object>();

    Req(String method, String rawUri, Headers headers, byte[] body) {
        this.method = method;
        this.headers = headers;
        this.body = body;
        // 代理请求带绝对 URI; 直接请求可能以 "//" 开头: 只取路径部分
        String s = rawUri;
        int scheme = s.indexOf("://");
        if (scheme > 0 && scheme < 8) {
            int slash = s.indexOf('/', scheme + 3);
            s = slash < 0 ? "/" : s.substring(slash);
        }
        String q = "";
        int qm = s.indexOf('?');
        if (qm >= 0) {
            q = s.substring(qm + 1);
            s = s.substring(0, qm);
        }
        int hash = s.indexOf('#');
        if (hash >= 0) {
            s = s.substring(0, hash);
        }
        s = s.replaceAll("/{2,}", "/");
        this.path = decode(s);
        parseForm(q, query);
        parseForm(q, params);

        String type = header("Content-Type").toLowerCase();
        if (type.startsWith("multipart/")) {
            parseMultipart(header("Content-Type"));
        } else if (body.length > 0 && !type.startsWith("application/octet-stream") && !"upload".equals(first(query, "op"))) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                json = Json.parse(text);
            } else {
                parseForm(text, params);
            }
        }
    }

    String header(String name) {
        // Headers.getFirst gives null for a header that is missing. This gives "" instead, so
        // callers can call toLowerCase or isEmpty on the result directly.
        String v = headers.getFirst(name);
        return v == null ? "" : v;
    }

    /** 查询串或表单里的参数, 没有时为 "" */
    String p(String name) {
        String v = first(params, name);
        if (v == null) {
            Object j = json.get(name);
            v = j == null ? null : String.valueOf(j);
        }
        return v == null ? "" : v;
    }

    boolean has(String name) {
        return params.containsKey(name) || json.containsKey(name);
    }

    List<String> all(String name) {
        List<String> l = params.get(name);
        return l == null ? new ArrayList<String>() : l;
    }

    /** 关键字: 客户端 URLEncoder 编码两次, 查询串解析解了一次, 这里再解一次 */
    String decoded(String name) {
        return decode(p(name)).trim();
    }

    int intP(String name, int dflt) {
        try {
            return Integer.parseInt(p(name).trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    Part part(String name) {
        for (Part part : parts) {
            if (part.name.equals(name)) {
                return part;
            }
        }
        return null;
    }

    private static String first(Map<String, List<String>> m, String name) {
        List<String> l = m.get(name);
        return l == null || l.isEmpty() ? null : l.get(0);
    }

    private static void parseForm(String s, Map<String, List<String>> into) {
        if (s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            List<String> l = into.get(k);
            if (l == null) {
                l = new ArrayList<String>();
                into.put(k, l);
            }
            l.add(v);
        }
    }

    static String decode(String s) {
        // URLDecoder.decode throws IllegalArgumentException on a malformed percent escape or a
        // stray "%". Here that is caught, and the input comes back undecoded instead.
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** 自己解析 multipart/form-data */
    private void parseMultipart(String contentType) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = contentType.substring(b + 9);
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        boundary = boundary.trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) {
                break;
            }
            int next = indexOf(body, delim, headerEnd + 4);
            if (next < 0) {
                break;
            }
            String head = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition")) {
                    part.name = attr(line, "name");
                    part.fileName = attr(line, "filename");
                }
            }
            int end = next - 2; // 去掉分隔符前的 CRLF
            part.data = new byte[Math.max(0, end - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, part.data, 0, part.data.length);
            if (part.name != null) {
                parts.add(part);
                if (part.fileName == null) {
                    List<String> l = params.get(part.name);
                    if (l == null) {
                        l = new ArrayList<String>();
                        params.put(part.name, l);
                    }
                    l.add(part.text());
                }
            }
            pos = next;
        }
    }

    private static String attr(String line, String name) {
        int i = line.indexOf(" " + name + "=\"");
        if (i < 0) {
            i = line.indexOf(";" + name + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + name.length() + 3;
        int end = line.indexOf('"', start);
        return end < 0 ? line.substring(start) : line.substring(start, end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
