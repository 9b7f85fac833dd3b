/*
 * 替身后端 (stand-in backend): stands in for the kindergarten app's server side, i.e. the school portal
 * (/proxy/..., /tokenProxy//auth, /uploadProxy/upload/..., /static/...), the register service on :8081 (/user/...),
 * the Tencent cloud video store (?op=mkdir / ?op=upload and the .f20.mp4 / _big.jpg URLs) and the two connectivity
 * probes (www.baidu.com, www.fucai8.cn). Test-only code: it is not part of the app.
 *
 * Listens on 127.0.0.1:80, and on 127.0.0.1:443 for https with the same handler (its key in stubs/backend.p12, the
 * tests' javax.net.ssl.trustStore), and routes on the request path alone, whatever the host (requests arrive directly
 * or as proxy requests with an absolute URI). Data lives in memory (Store); every answer is computed from what is stored.
 * Start alone: java -cp <test class path> backend.Backend
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend implements HttpHandler {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 80;
    public static final int HTTPS_PORT = 443;

    private static HttpServer server;
    private static Backend running;

    private final Store store = new Store();

    /** 每个 JVM 启动一次; 端口已有应答(另一个类加载器里启动的)则复用 */
    public static synchronized void ensureRunning() {
        if (server != null || answers()) {
            return;
        }
        // 在守护线程里启动: HTTP-Dispatcher 线程继承守护属性, 测试结束时不拖住 JVM
        final HttpServer[] started = new HttpServer[1];
        final IOException[] failed = new IOException[1];
        Thread starter = new Thread(() -> {
            try {
                started[0] = start();
            } catch (IOException e) {
                failed[0] = e;
            }
        }, "stand-in-backend-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = started[0];
        if (server == null && !answers()) {
            throw new IllegalStateException("stand-in backend cannot listen on " + HOST + ":" + PORT, failed[0]);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in backend on http://" + HOST + ":" + PORT + " and https://" + HOST + ":" + HTTPS_PORT);
        Thread.currentThread().join();
    }

    /** 最近一次为这个手机号生成的短信验证码 (放在 System properties 里, 各 Robolectric 沙箱的类加载器都看得到) */
    public static String smsCode(String telphone) {
        return System.getProperty("backend.smsCode." + telphone);
    }

    static void saveSmsCode(String telphone, String code) {
        System.setProperty("backend.smsCode." + telphone, code);
    }

    /** 测试读回: 这个用户存下的素材 (JSON 数组, 见 Store.materialsOf) */
    public static String materialsOf(String userId) {
        return running.store.materialsOf(userId);
    }

    private static HttpServer start() throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(HOST, PORT), 50);
        running = new Backend();
        s.createContext("/", running);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-backend");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        s.start();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(HOST, HTTPS_PORT), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", running);
        https.setExecutor(executor);
        https.start();
        return s;
    }

    /** https 的密钥: stubs/backend.p12 (测试的 javax.net.ssl.trustStore, 同一个文件) */
    private static SSLContext sslContext() throws IOException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/backend.p12"))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static boolean answers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(HOST, PORT), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Req req = new Req(ex.getRequestMethod(), ex.getRequestURI().toString(), ex.getRequestHeaders(), readAll(ex.getRequestBody()));
            Reply reply;
            try {
                reply = store.handle(req);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = Reply.json(500, Json.obj("errCode", "500", "msg", String.valueOf(e)));
            }
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            byte[] body = reply.body;
            if (ex.getRequestMethod().equals("HEAD")) {
                ex.sendResponseHeaders(reply.status, -1);
            } else {
                ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
                if (body.length > 0) {
                    OutputStream out = ex.getResponseBody();
                    out.write(body);
                    out.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** 一个应答: 状态码、类型、正文 */
    static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, Object json) {
            return new Reply(status, "application/json; charset=utf-8", Json.write(json).getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(Object json) {
            return json(200, json);
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
