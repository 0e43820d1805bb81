/*
 * Stand-in for the app's S3 store: one in-memory bucket that takes the AWS SDK's PUT Object
 * (virtual-host style <bucket>.s3[.<region>].amazonaws.com/<key>, or path style
 * s3[.<region>].amazonaws.com/<bucket>/<key>) and serves the objects back by URL, as the real
 * store does for objects put with "x-amz-acl: public-read". downloads.example (the app's download
 * client before it knows the bucket) reads the same bucket.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class S3 {

    private static final Pattern VIRTUAL_HOST = Pattern.compile("(.+)\\.s3(?:[.-][a-z0-9-]+)?\\.amazonaws\\.com");
    private static final Pattern PATH_STYLE_HOST = Pattern.compile("s3(?:[.-][a-z0-9-]+)?\\.amazonaws\\.com");

    private static final class S3Object {
        final byte[] data;
        final String contentType;
        final String etag;
        final boolean publicRead;

        S3Object(byte[] data, String contentType, String etag, boolean publicRead) {
            this.data = data;
            this.contentType = contentType;
            this.etag = etag;
            this.publicRead = publicRead;
        }
    }

    private final String bucket;
    /** key → object */
    private final Map<String, S3Object> objects = new HashMap<>();

    S3(String bucket) {
        this.bucket = bucket;
    }

    static boolean isS3Host(String host) {
        return VIRTUAL_HOST.matcher(host).matches() || PATH_STYLE_HOST.matcher(host).matches()
                || "downloads.example".equals(host);
    }

    void handle(HttpExchange exchange, String host) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = URLDecoder.decode(uri.getRawPath().replace("+", "%2B"), StandardCharsets.UTF_8);
        String bucketName;
        String key;
        Matcher virtual = VIRTUAL_HOST.matcher(host);
        if (virtual.matches()) {
            bucketName = virtual.group(1);
            key = path.substring(1);
        } else if ("downloads.example".equals(host)) {
            bucketName = bucket;
            key = path.substring(1);
        } else {
            int slash = path.indexOf('/', 1);
            bucketName = slash < 0 ? path.substring(1) : path.substring(1, slash);
            key = slash < 0 ? "" : path.substring(slash + 1);
        }
        if (!bucket.equals(bucketName)) {
            error(exchange, 404, "NoSuchBucket", "The specified bucket does not exist");
            return;
        }
        String method = exchange.getRequestMethod();
        // An empty key gets 400 in this stub, whereas S3 handles a request on the bucket itself as
        // a bucket operation; a GET there lists the bucket's objects.
        if (key.isEmpty()) {
            error(exchange, 400, "InvalidRequest", "A key is required");
        } else if ("PUT".equals(method)) {
            put(exchange, key);
        } else if ("GET".equals(method) || "HEAD".equals(method)) {
            get(exchange, key, "HEAD".equals(method));
        } else if ("DELETE".equals(method)) {
            synchronized (objects) {
                objects.remove(key);
            }
            exchange.sendResponseHeaders(204, -1);
        } else {
            error(exchange, 405, "MethodNotAllowed", "The specified method is not allowed against this resource");
        }
    }

    /**
     * This stub stores the object without checking the request signature, the x-amz-content-sha256
     * hash or the aws-chunked chunk signatures, all of which S3 verifies. It also drops
     * x-amz-meta-* user metadata, which S3 keeps and returns on GET and HEAD.
     */
    private void put(HttpExchange exchange, String key) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String sha256 = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        if ((sha256 != null && sha256.startsWith("STREAMING-"))
                || (encoding != null && encoding.contains("aws-chunked"))) {
            body = decodeChunks(body);
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String acl = exchange.getRequestHeaders().getFirst("x-amz-acl");
        String etag = "\"" + md5Hex(body) + "\"";
        synchronized (objects) {
            objects.put(key, new S3Object(body,
                    contentType == null ? "binary/octet-stream" : contentType, etag,
                    "public-read".equals(acl) || "public-read-write".equals(acl)));
        }
        exchange.getResponseHeaders().set("ETag", etag);
        exchange.sendResponseHeaders(200, -1);
    }

    private void get(HttpExchange exchange, String key, boolean headOnly) throws IOException {
        S3Object object;
        synchronized (objects) {
            object = objects.get(key);
        }
        if (object == null) {
            error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
            return;
        }
        // Any Authorization header, or a query containing "Signature=", counts as signed here, and
        // the signature itself is never checked; S3 rejects a bad or expired signature with 403.
        boolean signed = exchange.getRequestHeaders().getFirst("Authorization") != null
                || String.valueOf(exchange.getRequestURI().getRawQuery()).contains("Signature=");
        if (!object.publicRead && !signed) {
            error(exchange, 403, "AccessDenied", "Access Denied");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", object.contentType);
        exchange.getResponseHeaders().set("ETag", object.etag);
        if (headOnly) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(object.data.length));
            exchange.sendResponseHeaders(200, -1);
        } else {
            // Range headers are ignored and the whole object comes back with 200, where S3 answers
            // a satisfiable range with 206 Partial Content.
            exchange.sendResponseHeaders(200, object.data.length == 0 ? -1 : object.data.length);
            exchange.getResponseBody().write(object.data);
        }
    }

    /** The body of an "aws-chunked" upload: "<hex size>;chunk-signature=...\r\n<data>\r\n" ... up to size 0. */
    private static byte[] decodeChunks(byte[] body) throws IOException {
        InputStream in = new ByteArrayInputStream(body);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            String header = readLine(in);
            int semicolon = header.indexOf(';');
            int size = Integer.parseInt((semicolon < 0 ? header : header.substring(0, semicolon)).trim(), 16);
            if (size == 0) {
                return out.toByteArray();
            }
            out.write(in.readNBytes(size));
            readLine(in);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        if (c == -1 && sb.length() == 0) {
            throw new IOException("Truncated aws-chunked body");
        }
        return sb.toString();
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
                + message + "</Message></Error>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, xml.length);
            exchange.getResponseBody().write(xml);
        }
    }
}
