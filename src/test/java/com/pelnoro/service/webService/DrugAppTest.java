/*
 * Tests DrugAppManager's mini-app update check against AppServer, and the WebService that serves
 * an installed app's dist folder. Each check() runs checkDrugAppList and then drainRequests.
 * Results are read from the manager's live data, from the version stored per appId through
 * DrugAppSpUtil, and from files under the app's files folder. Judging by the assertions, each
 * app's zip is fetched as appId.zip, unpacked into appId/dist and then removed. http() sends a raw
 * request over a socket and reduces the reply to "status type body".
 */
package com.pelnoro.service.webService;

import static org.junit.Assert.*;

import com.pelnoro.healthy.webService.WebService;
import com.pelnoro.service.AppTestBase;
import com.pelnoro.service.stub.AppServer;
import com.pelnoro.service.webService.util.DrugAppSpUtil;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DrugAppTest extends AppTestBase {
    /**
     * Tests share the manager singleton, so its live data carries the latest check's outcome.
     */
    private final DrugAppManager m = DrugAppManager.Companion.getInstance();

    @Test
    public void checkInstallsEveryChangedApp() throws Exception {
        AppServer.addMiniApp("a1", "1.0.1", Map.of("index.html", "v1"));
        AppServer.addMiniApp("a2", "2.0.0", Map.of("index.html", "a2", "js/m.js", "m"));
        check();
        // The list keeps the server's order. httpRespond turns true once the list request is
        // answered, and webServiceOn turns true once every app is installed.
        assertEquals("[a1, a2]", m.getDrugAppList().getValue().stream().map(d -> d.appId).collect(Collectors.toList()).toString());
        assertTrue(m.getHttpRespond().getValue());
        assertTrue(m.getWebServiceOn().getValue());
        assertEquals("1.0.1", version("a1"));
        assertEquals("2.0.0", version("a2"));
        assertEquals("v1", read("a1/dist/index.html"));
        assertEquals("m", read("a2/dist/js/m.js"));
        assertFalse(file("a1.zip").exists() || file("a2.zip").exists());
    }

    @Test
    public void sameVersionIsKeptNewerReplacesTheFolder() throws Exception {
        AppServer.addMiniApp("a1", "1", Map.of("index.html", "v1", "old.js", "o"));
        AppServer.addMiniApp("a2", "1", Map.of("index.html", "a2"));
        // A second check with unchanged versions downloads nothing, so a1.zip is requested only
        // once. A version bump downloads again and replaces the whole folder, which is why old.js
        // disappears, while a2 is left alone.
        check();
        check();
        assertEquals(1, AppServer.requests("/download/a1.zip").size());
        assertTrue(m.getWebServiceOn().getValue());
        AppServer.addMiniApp("a1", "2", Map.of("index.html", "v2"));
        check();
        assertEquals("2", version("a1"));
        assertEquals("v2", read("a1/dist/index.html"));
        assertFalse(file("a1/dist/old.js").exists());
        assertEquals(1, AppServer.requests("/download/a2.zip").size());
        assertTrue(m.getWebServiceOn().getValue());
    }

    @Test
    public void failuresTurnTheServiceOff() throws Exception {
        // With downloads failing, the list request still succeeds (httpRespond true), but the
        // service stays off and nothing is stored or left on disk. When the list request itself
        // then fails with 1002, httpRespond turns false too.
        AppServer.setDownloadsFailing(true);
        AppServer.addMiniApp("a1", "1", Map.of("index.html", "v1"));
        check();
        assertTrue(m.getHttpRespond().getValue());
        assertFalse(m.getWebServiceOn().getValue());
        assertNull(version("a1"));
        assertFalse(file("a1").exists() || file("a1.zip").exists());
        AppServer.failWith("/commonNoLogin/appletYL", 1002, "失败");
        check();
        assertFalse(m.getHttpRespond().getValue());
        assertFalse(m.getWebServiceOn().getValue());
    }

    @Test
    public void webServiceServesTheAppsDist() throws Exception {
        write("w/dist/index.html", "<p>i</p>");
        write("w/dist/a.js", "js");
        write("w/dist/s/a.css", "css");
        write("w/dist/p.png", "png");
        write("w/dist/f.ico", "ico");
        // x.js sits outside dist. The expected answer to /../x.js below is a 200 with a JavaScript
        // type and an empty body, never this file's text.
        write("w/x.js", "secret");
        int port;
        // Binding port 0 lets the system choose a free port. The socket is closed at once so that
        // WebService can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        WebService web = new WebService(port, "w");
        web.start();
        assertEquals("200 text/html <p>i</p>", http(port, "GET /", ""));
        assertEquals("200 text/javascript js", http(port, "GET /a.js", ""));
        assertEquals("200 text/css css", http(port, "GET /s/a.css", ""));
        assertEquals("200 image/png png", http(port, "GET /p.png", ""));
        assertEquals("200 image/x-icon ico", http(port, "GET /f.ico", ""));
        // A path with no file behind it, here /a.txt, is answered with index.html.
        assertEquals("200 text/html <p>i</p>", http(port, "GET /a.txt", ""));
        assertEquals("200 text/javascript ", http(port, "GET /../x.js", ""));
        String part = "--QQ\r\nContent-Disposition: form-data; name=\"f\"; filename=\"f.txt\"\r\nContent-Type: text/plain\r\n\r\nabc\r\n--QQ--\r\n";
        // A multipart POST with boundary QQ is answered with the index page. The next request's
        // multipart type has no boundary and must get a 400.
        assertEquals("200 text/html <p>i</p>", http(port, "POST /", "Content-Type: multipart/form-data; boundary=QQ\r\nContent-Length: " + part.length() + "\r\n\r\n" + part));
        assertTrue(http(port, "POST /", "Content-Type: multipart/form-data\r\nContent-Length: 1\r\n\r\nx").startsWith("400 "));
        web.stop();
        // After stop, the port refuses connections.
        assertThrows(java.net.ConnectException.class, () -> new Socket("127.0.0.1", port));
    }

    /** Runs a check while the main thread stays busy, as it may at start-up, then idles it. */
    private void check() throws Exception {
        m.checkDrugAppList();
        drainRequests();
    }

    /**
     * Gives null when no version is stored for appId, because null is the default passed.
     */
    private static String version(String appId) {
        return DrugAppSpUtil.getParam(RuntimeEnvironment.getApplication(), appId, null);
    }

    private static File file(String path) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), path);
    }

    private static String read(String path) throws Exception {
        return Files.readString(file(path).toPath());
    }

    private static void write(String path, String text) throws Exception {
        // Creates missing parent folders first, so nested paths such as w/dist/s/a.css can be
        // written.
        file(path).getParentFile().mkdirs();
        Files.writeString(file(path).toPath(), text);
    }

    /** Sends a raw request (no dot-segment normalising); answers "status type body". */
    private static String http(int port, String line, String rest) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            // An empty rest only ends the headers with a blank line. Otherwise rest brings its own
            // headers, the blank line and the body. "Connection: close" makes the server close the
            // socket, which lets readAllBytes return.
            socket.getOutputStream().write((line + " HTTP/1.1\r\nConnection: close\r\n" + (rest.isEmpty() ? "\r\n" : rest)).getBytes(StandardCharsets.UTF_8));
            String reply = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // Takes the first Content-Type value up to ';' or CR, matched case-insensitively
            // across lines. Example: "HTTP/1.1 200 OK\r\nContent-Type: text/html;
            // charset=utf-8\r\n\r\n<p>i</p>" gives "200 text/html <p>i</p>", where the status is
            // the second space-separated word and the body is everything after the first blank
            // line.
            String type = reply.replaceAll("(?is).*?content-type: ([^;\r]*).*", "$1");
            return reply.split(" ")[1] + " " + type + " " + reply.substring(reply.indexOf("\r\n\r\n") + 4);
        }
    }
}
