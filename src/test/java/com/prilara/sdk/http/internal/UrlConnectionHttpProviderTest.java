/*
 * Tests the shared provider end to end against a JDK HttpServer on loopback. Each handler puts
 * what it received into its reply, so the assertions read the request the provider actually built
 * from the answer body. Every test gets a new server and a new hits counter, because JUnit builds
 * a fresh instance per test method; the provider and its file cache are shared by all tests.
 */
package com.prilara.sdk.http.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prilara.sdk.http.HttpManager;
import com.prilara.sdk.http.UrlData;
import com.prilara.sdk.http.UrlResponse;
import com.prilara.sdk.util.FileUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlConnectionHttpProviderTest {

    HttpServer server;
    String base;
    final AtomicInteger hits = new AtomicInteger();
    AbstractHttpProvider provider = HttpManager.getHttpProvider();

    /** /echo answers "METHOD query content-type x-game body"; /count answers "hit N"; /move redirects; /cut drops its body. */
    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, read back below; backlog 0 means the system
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A missing query or header prints as null, and an empty body leaves a trailing
                // space, as the expected strings show.
                answer(exchange, 200, exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery()
                        + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                        + " " + exchange.getRequestHeaders().getFirst("X-Game")
                        + " " + FileUtil.readFromStream(exchange.getRequestBody()));
            }
        });
        server.createContext("/count", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, 200, "hit " + hits.incrementAndGet());
            }
        });
        server.createContext("/move", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().set("Location", "/echo");
                answer(exchange, 302, "");
            }
        });
        server.createContext("/cut", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Length 0 announces a chunked body; throwing after the first chunk ends the
                // exchange without the closing chunk, so the client's read fails.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write("part".getBytes("UTF-8"));
                exchange.getResponseBody().flush();
                throw new IOException("connection dropped");
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        // -1 tells the server there is no body at all, as with the empty 302; 0 would mean
        // chunked.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * Arguments alternate key and value: map("b", "2", "a", "1") gives two entries.
     */
    static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void getSendsSortedQueryAndRawCallsKeepBytes() throws Exception {
        // The parameters are given b before a, yet the query arrives as a=1&b=2 because the
        // provider sorts them. With no Content-Type header given, it sends application/json with
        // UTF-8.
        UrlResponse response = provider.get(new UrlData().setUrl(base + "/echo"), map("X-Game", "g1"), map("b", "2", "a", "1"), "UTF-8");
        assertFalse(response.isError());
        assertEquals(200, response.getErrorType());
        assertEquals("GET a=1&b=2 application/json;charset=\"UTF-8\" g1 ", response.getBody());
        assertTrue(response.getHeaders().get(null).startsWith("HTTP/1.1 200"));
        // Form encoding of the value: space becomes +, & becomes %26, = becomes %3D, and é becomes
        // its UTF-8 bytes %C3%A9.
        assertEquals("GET q=a+b%26c%3Dd+%C3%A9 application/json;charset=\"UTF-8\" null ",
                provider.get(new UrlData().setUrl(base + "/echo"), null, map("q", "a b&c=d \u00e9"), "UTF-8").getBody());

        UrlResponse raw = provider.getRaw(base + "/echo?q=1", true, null);
        // Raw calls fill only the bytes and add no default Content-Type.
        assertNull(raw.getBody());
        assertEquals("GET q=1 null null ", new String(raw.getBodyBytes(), "UTF-8"));
        // With followRedirect false, the 302 itself comes back as an error whose errorType is the
        // status.
        UrlResponse moved = provider.getRaw(base + "/move", false, null);
        assertTrue(moved.isError());
        assertEquals(302, moved.getErrorType());

        UrlResponse posted = provider.postRaw(base + "/echo", map("Content-Type", "application/octet-stream"), new byte[]{'h', 'i'});
        assertEquals("POST null application/octet-stream null hi", new String(posted.getBodyBytes(), "UTF-8"));
    }

    @Test
    public void postsSendFormBytesAndText() {
        UrlData echo = new UrlData().setUrl(base + "/echo");
        // A parameter map is posted as a sorted, form-encoded body.
        assertEquals("POST null application/x-www-form-urlencoded null a=1&b=2",
                provider.post(echo, null, map("b", "2", "a", "1"), "UTF-8").getBody());
        // A + in the value becomes %2B, so it cannot be read back as a space.
        assertEquals("POST null application/x-www-form-urlencoded null note=a%26b%3Dc%2Bd+%C3%A9",
                provider.post(echo, null, map("note", "a&b=c+d \u00e9"), "UTF-8").getBody());
        assertEquals("POST null application/json;charset=\"UTF-8\" null [1]",
                provider.post(echo, null, "[1]".getBytes(), "UTF-8").getBody());
        assertEquals("POST null application/json;charset=\"UTF-8\" g2 {\"a\":1}",
                provider.post(base + "/echo", map("X-Game", "g2"), "{\"a\":1}").getBody());
    }

    @Test
    public void cacheServesHitsFallsBackOnErrorsAndIsRemoved() throws Exception {
        // The key is unique to this run, so an entry left in the shared cache folder by an earlier
        // run cannot answer.
        String key = "count-" + System.nanoTime();
        UrlData cached = new UrlData().setUrl(base + "/count").setCache(true).setCacheKey(key).setExpires(60000);
        assertEquals("hit 1", provider.get(cached, null, null, "UTF-8").getBody());
        // Still hit 1: the second call is served from the cache and never reaches the server.
        assertEquals("hit 1", provider.get(cached, null, null, "UTF-8").getBody());

        ServerSocket closed = new ServerSocket(0);
        int closedPort = closed.getLocalPort();
        closed.close();
        // Same key, but the cache is off and there is no fallback yet, so the failure comes back
        // as is, with a null body and an error message.
        UrlData down = new UrlData().setUrl("http://127.0.0.1:" + closedPort + "/count").setCacheKey(key);
        UrlResponse failed = provider.get(down, null, null, "UTF-8");
        assertTrue(failed.isError());
        assertNull(failed.getBody());
        assertNotNull(failed.getErrorMessage());
        // A body cut off partway also counts as an error, even though the status was 200.
        assertTrue(provider.get(new UrlData().setUrl(base + "/cut"), null, null, "UTF-8").isError());
        // With errorReturn, the same failure is answered with the kept hit 1 copy, marked as no
        // error.
        UrlResponse fallback = provider.get(down.setErrorReturn(true), null, null, "UTF-8");
        assertFalse(fallback.isError());
        assertEquals("hit 1", fallback.getBody());

        provider.removeCache(cached);
        // removeCache deletes the entry, so the server is reached again and counts hit 2.
        assertEquals("hit 2", provider.get(cached, null, null, "UTF-8").getBody());
        String shortKey = key + "-short";
        // Expires after 1 ms; the 20 ms sleep outlasts it, so the fourth call goes to the server.
        UrlData shortLived = new UrlData().setUrl(base + "/count").setCache(true).setCacheKey(shortKey).setExpires(1);
        assertEquals("hit 3", provider.get(shortLived, null, null, "UTF-8").getBody());
        Thread.sleep(20);
        assertEquals("hit 4", provider.get(shortLived, null, null, "UTF-8").getBody());
    }

    @Test
    public void downloadAndUploadFiles() throws Exception {
        File file = File.createTempFile("download", ".txt");
        // downloadFile posts the param as JSON and writes the reply into the file; the echo shows
        // exactly what was sent.
        UrlResponse download = provider.downloadFile(base + "/echo", null, "{\"id\":7}", file.getPath());
        assertFalse(download.isError());
        assertEquals("POST null application/json;charset=\"UTF-8\" null {\"id\":7}", FileUtil.readFromFile(file.getPath()));

        UrlResponse upload = provider.uploadFile(base + "/echo", map("X-Game", "g3"), file);
        // The boundary is chosen by the provider, so it is read back from the echoed Content-Type;
        // (?s) lets . match across the body's line breaks.
        String boundary = upload.getBody().replaceAll("(?s)^POST null multipart/form-data; boundary=(\\S+) .*$", "$1");
        // Multipart layout: the file sent under the part name file with its own file name, as
        // octet-stream, then the closing boundary with two trailing dashes.
        assertEquals("POST null multipart/form-data; boundary=" + boundary + " g3 --" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n"
                + "POST null application/json;charset=\"UTF-8\" null {\"id\":7}\r\n--" + boundary + "--\r\n", upload.getBody());
        file.delete();
    }
}
