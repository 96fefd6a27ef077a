/*
 * Stand-in for Alibaba Cloud OSS (object storage) as OssManager uses it through the OSS Android
 * SDK: PutObject, GetObject, HeadObject and DeleteObject on path-style URLs (/bucket/key, which the
 * SDK uses for an IP endpoint such as http://127.0.0.1:18081). Objects are files in a temp
 * directory chosen at start. Requests must carry a V1 signature ("OSS ak:signature") made with
 * temporary credentials that BackendServer handed out at api/androidSdk/get/temporaryVoucher, or
 * be a presigned URL made with them.
 */
package standin.backend;

import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OssServer {
    private static final long CREDENTIAL_LIFE = 60L * 60 * 1000;
    private static final long[] CRC_TABLE = new long[256];

    static {
        // CRC-64/ECMA-182 as OSS reports it in x-oss-hash-crc64ecma (reflected, all-ones init and xor).
        for (int n = 0; n < 256; n++) {
            long c = n;
            for (int k = 0; k < 8; k++) c = (c & 1) != 0 ? (c >>> 1) ^ 0xC96C5795D7870F42L : c >>> 1;
            CRC_TABLE[n] = c;
        }
    }

    private final ServerSocket socket;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
    private final Path root;
    // Guarded by "this".
    private final Map<String, String[]> credentials = new HashMap<>(); // ak -> secret, token, expiry
    private final Map<String, Meta> objects = new HashMap<>();         // bucket + "/" + key

    static class Meta {
        Path file;
        String etag, contentType, crc64;
        long size, lastModified;
    }

    /** One request; header names in lower case. */
    static class Req {
        String method, path, rawQuery;
        final Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];
    }

    // A plain socket server rather than com.sun.net.httpserver: the SDK reads response headers by
    // their exact spelling (ETag, Content-Length, x-oss-request-id), and HttpServer rewrites names.
    OssServer(int port) throws IOException {
        root = Files.createTempDirectory("oss-standin");
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        executor.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    executor.execute(() -> serve(s));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    int port() {
        return socket.getLocalPort();
    }

    Path root() {
        return root;
    }

    void stop() {
        try {
            socket.close();
            // Kept-alive connections end too, so no client talks to a stopped instance.
            for (Socket c : connections) c.close();
        } catch (IOException ignored) {
        }
        executor.shutdownNow();
    }

    /** The STS-style answer of api/androidSdk/get/temporaryVoucher. */
    synchronized JsonObject issueCredentials() {
        String ak = "STS." + UUID.randomUUID().toString().replace("-", "");
        String sk = UUID.randomUUID().toString().replace("-", "");
        String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        long expiry = System.currentTimeMillis() + CREDENTIAL_LIFE;
        credentials.put(ak, new String[]{sk, token, String.valueOf(expiry)});
        JsonObject o = new JsonObject();
        o.addProperty("StatusCode", 200);
        o.addProperty("AccessKeyId", ak);
        o.addProperty("AccessKeySecret", sk);
        o.addProperty("SecurityToken", token);
        o.addProperty("Expiration", date("yyyy-MM-dd'T'HH:mm:ss'Z'", expiry));
        return o;
    }

    private void serve(Socket s) {
        connections.add(s);
        try (Socket c = s) {
            c.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = new BufferedOutputStream(c.getOutputStream());
            Req r;
            while ((r = read(in)) != null) {
                boolean close = "close".equalsIgnoreCase(r.headers.get("connection"));
                handle(r, out);
                out.flush();
                if (close) break;
            }
        } catch (IOException ignored) {
            // client went away
        } finally {
            connections.remove(s);
        }
    }

    private static Req read(InputStream in) throws IOException {
        String line = line(in);
        if (line == null || line.isEmpty()) return null;
        String[] first = line.split(" ");
        Req r = new Req();
        r.method = first[0];
        String target = first[1];
        int q = target.indexOf('?');
        r.path = URLDecoder.decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"), StandardCharsets.UTF_8);
        r.rawQuery = q < 0 ? null : target.substring(q + 1);
        while ((line = line(in)) != null && !line.isEmpty()) {
            int i = line.indexOf(':');
            r.headers.put(line.substring(0, i).trim().toLowerCase(Locale.ROOT), line.substring(i + 1).trim());
        }
        if (r.headers.containsKey("content-length")) {
            r.body = in.readNBytes(Integer.parseInt(r.headers.get("content-length")));
        } else if ("chunked".equalsIgnoreCase(r.headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int n;
            while ((n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0) {
                body.write(in.readNBytes(n));
                line(in);
            }
            while ((line = line(in)) != null && !line.isEmpty()) {
                // trailers
            }
            r.body = body.toByteArray();
        }
        return r;
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        return b.toString(StandardCharsets.UTF_8);
    }

    private static void respond(OutputStream out, Req r, int status, String reason, Map<String, String> headers,
                                byte[] body, long length) throws IOException {
        StringBuilder h = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(reason).append("\r\n");
        h.append("Server: AliyunOSS\r\n");
        h.append("Date: ").append(date("EEE, dd MMM yyyy HH:mm:ss 'GMT'", System.currentTimeMillis())).append("\r\n");
        headers.forEach((k, v) -> h.append(k).append(": ").append(v).append("\r\n"));
        if (status != 204) h.append("Content-Length: ").append(length).append("\r\n");
        h.append("\r\n");
        out.write(h.toString().getBytes(StandardCharsets.UTF_8));
        if (!r.method.equals("HEAD") && body != null) out.write(body);
    }

    private void handle(Req r, OutputStream out) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        String requestId = UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase(Locale.ROOT);
        headers.put("x-oss-request-id", requestId);
        int slash = r.path.indexOf('/', 1);
        String bucket = slash < 0 ? r.path.substring(1) : r.path.substring(1, slash);
        String key = slash < 0 ? "" : r.path.substring(slash + 1);
        Map<String, String> query = query(r.rawQuery);
        String denied = checkAuth(r, bucket, key, query);
        if (denied != null) {
            error(out, r, headers, 403, "Forbidden", denied, "Access denied by the OSS stand-in.", requestId, key);
        } else if (key.isEmpty() || key.contains("..")) {
            error(out, r, headers, 400, "Bad Request", "InvalidObjectName", "The specified object name is not valid.", requestId, key);
        } else if (r.method.equals("PUT")) {
            Meta m = new Meta();
            m.file = root.resolve(bucket).resolve(md5Hex(key.getBytes(StandardCharsets.UTF_8)));
            Files.createDirectories(m.file.getParent());
            Files.write(m.file, r.body);
            m.size = r.body.length;
            m.etag = "\"" + md5Hex(r.body).toUpperCase(Locale.ROOT) + "\"";
            m.crc64 = Long.toUnsignedString(crc64(r.body));
            m.contentType = r.headers.getOrDefault("content-type", "application/octet-stream");
            m.lastModified = System.currentTimeMillis();
            synchronized (this) {
                objects.put(bucket + "/" + key, m);
            }
            headers.put("ETag", m.etag);
            headers.put("x-oss-hash-crc64ecma", m.crc64);
            respond(out, r, 200, "OK", headers, null, 0);
        } else if (r.method.equals("GET") || r.method.equals("HEAD")) {
            Meta m;
            synchronized (this) {
                m = objects.get(bucket + "/" + key);
            }
            if (m == null) {
                error(out, r, headers, 404, "Not Found", "NoSuchKey", "The specified key does not exist.", requestId, key);
                return;
            }
            headers.put("Content-Type", m.contentType);
            headers.put("ETag", m.etag);
            headers.put("Last-Modified", date("EEE, dd MMM yyyy HH:mm:ss 'GMT'", m.lastModified));
            headers.put("x-oss-hash-crc64ecma", m.crc64);
            headers.put("x-oss-object-type", "Normal");
            headers.put("x-oss-storage-class", "Standard");
            headers.put("Accept-Ranges", "bytes");
            respond(out, r, 200, "OK", headers, r.method.equals("HEAD") ? null : Files.readAllBytes(m.file), m.size);
        } else if (r.method.equals("DELETE")) {
            Meta m;
            synchronized (this) {
                m = objects.remove(bucket + "/" + key);
            }
            if (m != null) Files.deleteIfExists(m.file);
            respond(out, r, 204, "No Content", headers, null, 0);
        } else {
            error(out, r, headers, 405, "Method Not Allowed", "MethodNotAllowed", "The method is not supported here.", requestId, key);
        }
    }

    private static void error(OutputStream out, Req r, Map<String, String> headers, int status, String reason,
                              String code, String message, String requestId, String key) throws IOException {
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n"
                + "  <Message>" + message + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n"
                + "  <HostId>" + r.headers.get("host") + "</HostId>\n"
                + "  <Key>" + key.replace("&", "&amp;").replace("<", "&lt;") + "</Key>\n</Error>\n")
                .getBytes(StandardCharsets.UTF_8);
        headers.put("Content-Type", "application/xml");
        respond(out, r, status, reason, headers, body, body.length);
    }

    // ---- V1 signature ------------------------------------------------------------------------

    /** Null when the request is signed with live issued credentials, else the OSS error code. */
    private String checkAuth(Req r, String bucket, String key, Map<String, String> query) {
        String auth = r.headers.get("authorization");
        String ak, signature, date, token;
        if (auth != null && auth.startsWith("OSS ") && auth.indexOf(':') > 4) {
            ak = auth.substring(4, auth.lastIndexOf(':'));
            signature = auth.substring(auth.lastIndexOf(':') + 1);
            date = header(r, "date");
            token = header(r, "x-oss-security-token");
        } else if (query.containsKey("OSSAccessKeyId") && query.containsKey("Signature")) {
            ak = query.get("OSSAccessKeyId");
            signature = query.get("Signature");
            date = query.getOrDefault("Expires", "0");
            token = query.getOrDefault("security-token", "");
            try {
                if (Long.parseLong(date) * 1000 < System.currentTimeMillis()) return "AccessDenied";
            } catch (NumberFormatException e) {
                return "AccessDenied";
            }
        } else {
            return "AccessDenied";
        }
        String[] c;
        synchronized (this) {
            c = credentials.get(ak);
        }
        if (c == null) return "InvalidAccessKeyId";
        if (Long.parseLong(c[2]) < System.currentTimeMillis()) return "SecurityTokenExpired";
        if (!c[1].equals(token)) return "InvalidSecurityToken";
        StringBuilder s = new StringBuilder();
        s.append(r.method).append('\n')
                .append(header(r, "content-md5")).append('\n')
                .append(header(r, "content-type")).append('\n')
                .append(date).append('\n');
        TreeMap<String, String> ossHeaders = new TreeMap<>();
        r.headers.forEach((name, v) -> {
            if (name.startsWith("x-oss-")) ossHeaders.put(name, v);
        });
        ossHeaders.forEach((k, v) -> s.append(k).append(':').append(v).append('\n'));
        s.append('/').append(bucket).append('/').append(key);
        TreeMap<String, String> sub = new TreeMap<>();
        for (Map.Entry<String, String> q : query.entrySet()) {
            String k = q.getKey();
            if (k.equals("security-token") || k.equals("objectMeta") || k.equals("acl") || k.equals("x-oss-process")
                    || k.startsWith("response-")) sub.put(k, q.getValue());
        }
        char sep = '?';
        for (Map.Entry<String, String> q : sub.entrySet()) {
            s.append(sep).append(q.getKey());
            if (!q.getValue().isEmpty()) s.append('=').append(q.getValue());
            sep = '&';
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(c[0].getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(s.toString().getBytes(StandardCharsets.UTF_8)));
            return expected.equals(signature) ? null : "SignatureDoesNotMatch";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String header(Req r, String name) {
        return r.headers.getOrDefault(name, "");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            q.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String date(String pattern, long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static long crc64(byte[] data) {
        long c = ~0L;
        for (byte b : data) c = CRC_TABLE[(int) ((c ^ b) & 0xff)] ^ (c >>> 8);
        return ~c;
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
