package stubserver;

/*
 * Stand-in for the app's backend. The real backend is not part of this project and cannot be had; this
 * small plain-JDK HTTP server (com.sun.net.httpserver, no other dependency) was written from the
 * app's own calls. It answers `<server>/manage.php/rpc/<name>` (form POSTs, a few GETs, multipart
 * uploads) and serves the images, sounds and videos it names. Each start loads fresh state from the
 * seed data file beside it (stubs/server/seed.txt; the folder can be set with -Dstubserver.dir) and
 * keeps it in memory; uploads go to a temporary folder that stop() removes.
 *
 * Alone, from the project's root:
 *   javac -d target/server stubs/server/stubserver/*.java && java -cp target/server stubserver.StubServer 8080
 * In tests: StubServer s = StubServer.start(0); ... s.url() ...; s.stop();
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    /** One uploaded file of a multipart request. */
    static final class Part {
        final String filename;
        final String contentType;
        final byte[] data;

        Part(String filename, String contentType, byte[] data) {
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private static final String RPC = "/manage.php/rpc/";
    private static final String UPLOAD = "/upload/";

    private final HttpServer server;
    private final ExecutorService pool;
    private final Backend backend;
    private final File filesDir;
    private final File uploadDir;
    private volatile boolean log;

    private StubServer(HttpServer server, ExecutorService pool, Backend backend, File filesDir, File uploadDir) {
        this.server = server;
        this.pool = pool;
        this.backend = backend;
        this.filesDir = filesDir;
        this.uploadDir = uploadDir;
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) with fresh state from the seed file. */
    public static StubServer start(int port) throws IOException {
        File dir = new File(System.getProperty("stubserver.dir", "stubs/server"));
        File seed = new File(dir, "seed.txt");
        if (!seed.isFile()) {
            throw new IOException("Seed data not found: " + seed.getAbsolutePath()
                    + " (run from the project's root or set -Dstubserver.dir)");
        }
        File uploadDir = File.createTempFile("stubserver-upload", "");
        uploadDir.delete();
        uploadDir.mkdirs();
        Backend backend = new Backend(Seed.load(seed, new Date()), uploadDir);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }
        });
        final StubServer s = new StubServer(http, pool, backend, new File(dir, "files"), uploadDir);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                s.handle(exchange);
            }
        });
        http.setExecutor(pool);
        http.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        delete(uploadDir);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        final StubServer s = start(port);
        s.log = true;
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                s.stop();
            }
        });
        System.out.println("Stand-in server at " + s.url() + " (seed: "
                + new File(System.getProperty("stubserver.dir", "stubs/server"), "seed.txt").getAbsolutePath() + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 500;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(RPC)) {
                status = rpc(ex, path.substring(RPC.length()));
            } else {
                status = file(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", "0".getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the headers were sent already
            }
        } finally {
            if (log) {
                System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
            }
            ex.close();
        }
    }

    private int rpc(HttpExchange ex, String name) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        Map<String, Part> files = new HashMap<String, Part>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(body, boundary(type), params, files);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.ISO_8859_1), params);
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = host == null || host.isEmpty() ? url() : "http://" + host;
        Backend.Answer a = backend.call(name, params, files, base);
        send(ex, a.status, a.contentType, a.body);
        return a.status;
    }

    /** Serves the seeded images and media (files/) and the uploads (/upload/). */
    private int file(HttpExchange ex, String path) throws IOException {
        File root = path.startsWith(UPLOAD) ? uploadDir : filesDir;
        String rel = path.startsWith(UPLOAD) ? path.substring(UPLOAD.length()) : path.substring(1);
        File f = new File(root, rel);
        if (rel.isEmpty() || rel.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "0".getBytes(StandardCharsets.UTF_8));
            return 404;
        }
        InputStream in = new FileInputStream(f);
        byte[] data;
        try {
            data = readAll(in);
        } finally {
            in.close();
        }
        send(ex, 200, contentType(f.getName()), data);
        return 200;
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (n.endsWith(".wav")) {
            return "audio/wav";
        } else if (n.endsWith(".amr")) {
            return "audio/amr";
        } else if (n.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (n.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    /** Adds the fields of a form-urlencoded text (query or body, UTF-8) to params. */
    private static void parseForm(String text, Map<String, String> params) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static String boundary(String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE).matcher(contentType);
        return m.find() ? m.group(1).trim() : "";
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^content-type:\\s*(.+)$");

    /** Splits a multipart/form-data body into fields (params) and files (by part name). */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, Part> files) {
        if (boundary.isEmpty()) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            if (start < body.length && body[start] == '\r') {
                start++;
            }
            if (start < body.length && body[start] == '\n') {
                start++;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end - 1 >= start && body[end - 1] == '\n') {
                end -= 1;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int separator = 4;
            if (headerEnd < 0 || headerEnd > end) {
                headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                separator = 2;
            }
            if (headerEnd >= 0 && headerEnd <= end) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int from = Math.min(headerEnd + separator, end);
                byte[] content = new byte[end - from];
                System.arraycopy(body, from, content, 0, content.length);
                String disposition = "";
                for (String line : headers.split("\r?\n")) {
                    if (line.toLowerCase().startsWith("content-disposition:")) {
                        disposition = line.substring("content-disposition:".length());
                    }
                }
                Matcher name = NAME.matcher(disposition);
                if (name.find()) {
                    Matcher filename = FILENAME.matcher(disposition);
                    if (filename.find()) {
                        Matcher type = PART_TYPE.matcher(headers);
                        files.put(name.group(1), new Part(filename.group(1), type.find() ? type.group(1).trim() : null, content));
                    } else {
                        params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
