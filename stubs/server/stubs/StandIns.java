// Stand-in for the network between the app and its servers: one local HTTP proxy and one HTTPS tunnel proxy on
// 127.0.0.1, which the app reaches through Java's proxy properties with no URL changed. Each stand-in server
// serves its host names; an unknown host gets 404.
package stubs;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;
import org.json.JSONObject;

public final class StandIns {
    /** A stand-in server: answers one request. */
    public interface Service {
        MockResponse serve(RecordedRequest request) throws Exception;
    }

    private static final Map<String, Service> hosts = new ConcurrentHashMap<>();
    private static MockWebServer http, https;
    private static File store;

    private StandIns() {
    }

    public static void serve(String host, Service service) {
        hosts.put(host, service);
    }

    /**
     * Starts the proxies once and points Java's proxy properties and trust store at them. Those are the JVM's own:
     * each call points them here again, since a test in another Robolectric sandbox has its own stand-ins.
     */
    public static synchronized void start() throws Exception {
        if (http == null) {
            HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("*.example")
                    .addSubjectAlternativeName("*.adserver.example")
                    .addSubjectAlternativeName("*.rechargehub.example")
                    .addSubjectAlternativeName("s3.amazonaws.com").build();
            HandshakeCertificates server = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
            KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
            trust.load(null, null);
            trust.setCertificateEntry("stand-ins", certificate.certificate());
            store = File.createTempFile("stand-ins", ".jks");
            store.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(store)) {
                trust.store(out, "stand-ins".toCharArray());
            }
            http = new MockWebServer();
            http.setDispatcher(dispatcher(false));
            http.start(InetAddress.getLoopbackAddress(), 0);
            https = new MockWebServer();
            https.useHttps(server.sslSocketFactory(), true);
            https.setProtocols(java.util.Collections.singletonList(okhttp3.Protocol.HTTP_1_1));
            https.setDispatcher(dispatcher(true));
            https.start(InetAddress.getLoopbackAddress(), 0);
            Backend.install();
            RmAdServer.install();
            CalnevelAdServer.install();
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "stand-ins");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(https.getPort()));
    }

    private static Dispatcher dispatcher(final boolean tunnel) {
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod())) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                }
                Service service = hosts.get(host(request));
                if (service == null) return new MockResponse().setResponseCode(404);
                try {
                    return service.serve(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                }
            }

            @Override
            public MockResponse peek() {
                return tunnel ? new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
                        : super.peek();
            }
        };
    }

    /** The host that the app asked for. */
    public static String host(RecordedRequest request) {
        String host = request.getHeader("Host");
        return host == null ? "" : host.replaceFirst(":\\d+$", "");
    }

    /** The path, without the scheme and host that a proxied request line carries. */
    public static String path(RecordedRequest request) {
        return target(request).replaceFirst("\\?.*", "");
    }

    /** The request line's target, less the scheme and host that a proxied request carries. */
    private static String target(RecordedRequest request) {
        return request.getRequestLine().split(" ")[1].replaceFirst("^https?://[^/]+", "");
    }

    /** The query's, the form's and the JSON body's fields in one object. */
    public static JSONObject fields(RecordedRequest request) throws Exception {
        JSONObject in = new JSONObject();
        String target = target(request);
        int q = target.indexOf('?');
        if (q >= 0) decode(target.substring(q + 1), in);
        String body = request.getBody().readUtf8();
        String type = String.valueOf(request.getHeader("Content-Type"));
        if (type.contains("json")) {
            JSONObject json = new JSONObject(body);
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                in.put(key, json.get(key));
            }
        } else if (!body.isEmpty()) {
            decode(body, in);
        }
        return in;
    }

    private static void decode(String pairs, JSONObject into) throws Exception {
        for (String pair : pairs.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    public static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    public static MockResponse html(String body) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(body);
    }

    /** A plain placeholder picture: a PNG of one solid colour. */
    public static MockResponse png(Color colour) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, 32, 32);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray()));
    }

    /** GETs a page through the proxies, as a WebView would load it. */
    public static String fetch(String url) throws IOException {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(HttpUrl.get(url)).build()).execute()) {
            return response.body().string();
        }
    }
}
