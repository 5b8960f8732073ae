/*
 * Runs a local HTTPS MockWebServer whose whole state lives in JVM system properties: start() puts
 * the request queue object into the properties map and the URL under forwarder.server_url, and a
 * later call finds that queue and returns the stored URL. takeRequest, takeRequestNow and
 * clearRequests cast the stored queue, so start() must have run first. setDown and refuseWith only
 * set or clear properties that the dispatcher reads on every request, so a change applies from the
 * next request on. Each non-banner request is queued before the down check, so dropped connections
 * are still recorded.
 */
package licenseserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The licence server: an HTTPS server on this machine that refuses every request with HTTP 403 and
 * {"ok": false, "error": ERROR} (a test may change the refusal or take it down). start() runs it once
 * per JVM (Robolectric's sandboxes share it), trusts its localhost certificate and sets the
 * "forwarder.server_url" that LicenseClient.serverUrl reads as it loads. Each request (method, path,
 * body, lower-case headers) is queued for takeRequest(). A GET of a banner path (/banners/...) gets a small
 * plain JPEG, as the server serves the banners that its replies name.
 */
public final class LicenseServerStandIn {
    public static final String ERROR = "license_server_stand_in";
    private static final String URL_KEY = "forwarder.server_url";
    private static final String QUEUE_KEY = "licenseserver.requests";

    private static final String DOWN_KEY = "licenseserver.down";
    private static final String ERROR_KEY = "licenseserver.error";
    private static final String REFUSAL_KEY = "licenseserver.refusal";

    private LicenseServerStandIn() {
    }

    /** Starts the stand-in unless this JVM runs it already; returns its https://localhost:port URL. */
    public static synchronized String start() {
        Object queue = System.getProperties().get(QUEUE_KEY);
        if (queue instanceof BlockingQueue) {
            return System.getProperty(URL_KEY);
        }
        try {
            HeldCertificate localhost = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
            trust(localhost);
            BlockingQueue<Map<String, String>> requests = new LinkedBlockingQueue<>();
            MockWebServer server = new MockWebServer();
            // Under Robolectric, Conscrypt provides the TLS the app uses, and the JDK's own TLS
            // fails to start beside it; so the server side takes Conscrypt's too when it is there.
            HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder().heldCertificate(localhost).build();
            Provider conscrypt = Security.getProvider("Conscrypt");
            SSLContext tls = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
            tls.init(new KeyManager[] {serverCertificates.keyManager()}, new TrustManager[] {serverCertificates.trustManager()}, null);
            server.useHttps(tls.getSocketFactory(), false);
            ByteArrayOutputStream banner = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB), "jpg", banner);
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    if (request.getMethod().equals("GET") && request.getPath().startsWith("/banners/")) {
                        return new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(banner.toByteArray()));
                    }
                    Map<String, String> seen = new HashMap<>();
                    for (String name : request.getHeaders().names()) {
                        seen.put(name.toLowerCase(java.util.Locale.ROOT), request.getHeader(name));
                    }
                    seen.put("method", request.getMethod());
                    seen.put("path", request.getPath());
                    seen.put("body", request.getBody().readUtf8());
                    requests.add(seen);
                    if (Boolean.parseBoolean(System.getProperty(DOWN_KEY))) {
                        return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
                    }
                    String refusal;
                    try {
                        // Whatever fields a test asked for, "ok" stays false: never a success.
                        refusal = new JSONObject(System.getProperty(REFUSAL_KEY, "{}")).put("ok", false).put("error", System.getProperty(ERROR_KEY, ERROR)).toString();
                    } catch (JSONException e) {
                        refusal = "{\"ok\": false, \"error\": \"" + ERROR + "\"}";
                    }
                    return new MockResponse().setResponseCode(403).setHeader("Content-Type", "application/json").setBody(refusal);
                }
            });
            server.start();
            String url = "https://localhost:" + server.getPort();
            System.setProperty(URL_KEY, url);
            System.getProperties().put(QUEUE_KEY, requests);
            return url;
        } catch (Exception e) {
            throw new IllegalStateException("licence server stand-in did not start", e);
        }
    }

    /** The next recorded request, waiting up to 5 s; null if none came. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> takeRequest() throws InterruptedException {
        return ((BlockingQueue<Map<String, String>>) System.getProperties().get(QUEUE_KEY)).poll(5, TimeUnit.SECONDS);
    }

    /** While down, every connection is dropped at once, as when the server can't be reached. */
    public static void setDown(boolean down) {
        System.setProperty(DOWN_KEY, String.valueOf(down));
    }

    /**
     * The refusal's error code and other fields (a JSON object's text) from now on; null, null
     * gives back the plain refusal. "ok" is always false.
     */
    public static void refuseWith(String error, String fields) {
        if (error == null) {
            System.clearProperty(ERROR_KEY);
        } else {
            System.setProperty(ERROR_KEY, error);
        }
        if (fields == null) {
            System.clearProperty(REFUSAL_KEY);
        } else {
            System.setProperty(REFUSAL_KEY, fields);
        }
    }

    /** The next recorded request if one is there already, else null. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> takeRequestNow() {
        return ((BlockingQueue<Map<String, String>>) System.getProperties().get(QUEUE_KEY)).poll();
    }

    /** Forgets the requests recorded so far. */
    @SuppressWarnings("unchecked")
    public static void clearRequests() {
        ((BlockingQueue<Map<String, String>>) System.getProperties().get(QUEUE_KEY)).clear();
    }

    // The default trust store becomes the JDK's CAs plus the stand-in's certificate, so the app's
    // OkHttpClient (built with the platform's default trust) accepts it without a code change.
    private static void trust(HeldCertificate certificate) throws Exception {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
        try (InputStream in = new FileInputStream(cacerts)) {
            store.load(in, null);
        }
        store.setCertificateEntry("forwarder-license-server-stand-in", certificate.certificate());
        File file = File.createTempFile("licenseserver-trust", ".p12");
        file.deleteOnExit();
        char[] password = "changeit".toCharArray();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, password);
        }
        System.setProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType());
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }
}
