// Stands in for the app's REST back end and for the QiNiu cloud storage, neither of which can be
// had: upload tokens, QiNiu's form upload (POST / multipart) and the stored files at /files/<key>.
package com.galdelio.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Tokens are QiNiu upload tokens, access_key:sign:policy with policy = base64url of
 * {"scope": bucket or bucket:key, "deadline": seconds} and sign = base64url of its HMAC-SHA1 under
 * secret_key (settings in data.json "upload_settings"). Uploaded files live in memory; the files
 * under "seed_files" (base64) are served too.
 */
public class UploadApi {
    private record StoredFile(byte[] bytes, String type) {}

    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    private BackendServer server;

    public void register(BackendServer s) {
        server = s;
        s.route("GET", "token/image/upload", true, c -> tokenReply(c, null));
        s.route("GET", "token/media/upload", true, c -> tokenReply(c, c.required("mp3_key")));
        s.rawRoute("POST", "", this::formUpload);
        s.rawRoute("GET", "files/", this::serveFile);
    }

    private JsonObject settings() {
        synchronized (server) {
            return server.state().setting("upload_settings").deepCopy();
        }
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    private static byte[] sign(String secret, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An upload token for the bucket (any key) or, with a key, for that key only. */
    private JsonObject tokenReply(Call c, String key) {
        JsonObject set = c.state.setting("upload_settings");
        String bucket = State.str(set, "bucket");
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", key == null ? bucket : bucket + ":" + key);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + (long) State.num(set, "expires_seconds"));
        String encoded = b64(policy.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject o = new JsonObject();
        o.addProperty("token", State.str(set, "access_key") + ":" + b64(sign(State.str(set, "secret_key"), encoded)) + ":" + encoded);
        return o;
    }

    // ---- the form upload

    private static void reply(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void json(HttpExchange ex, int status, JsonObject o) throws IOException {
        reply(ex, status, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange ex, int status, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        json(ex, status, o);
    }

    private record Part(String name, String fileName, String type, byte[] data) {}

    /** The parts of a multipart/form-data body. */
    private static Map<String, Part> multipart(String contentType, byte[] body) {
        Map<String, Part> parts = new HashMap<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;  // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = null, fileName = null, type = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = param(line, "name");
                    fileName = param(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            if (name != null) parts.put(name, new Part(name, fileName, type, data));
            pos = next;
        }
        return parts;
    }

    private static String param(String header, String key) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.startsWith(key + "=")) return p.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int k = Math.max(from, 0); k <= data.length - pattern.length; k++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[k + j] != pattern[j]) continue outer;
            }
            return k;
        }
        return -1;
    }

    /** QiNiu's etag: one block is 0x16 + SHA-1; more 4 MB blocks are 0x96 + SHA-1 of their SHA-1s. */
    static String etag(byte[] data) {
        try {
            int block = 4 * 1024 * 1024;
            MessageDigest outer = MessageDigest.getInstance("SHA-1");
            byte[] first = null;
            int count = 0;
            for (int off = 0; off < Math.max(data.length, 1); off += block) {
                MessageDigest sha = MessageDigest.getInstance("SHA-1");
                sha.update(data, off, Math.min(block, data.length - off));
                byte[] d = sha.digest();
                if (first == null) first = d;
                outer.update(d);
                count++;
            }
            byte[] digest = count == 1 ? first : outer.digest();
            byte[] out = new byte[21];
            out[0] = (byte) (count == 1 ? 0x16 : 0x96);
            System.arraycopy(digest, 0, out, 1, 20);
            return b64(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The token's scope when it is valid now, else null. */
    private String checkedScope(String token) {
        JsonObject set = settings();
        String[] pieces = token == null ? new String[0] : token.split(":");
        if (pieces.length != 3 || !pieces[0].equals(State.str(set, "access_key"))) return null;
        if (!pieces[1].equals(b64(sign(State.str(set, "secret_key"), pieces[2])))) return null;
        JsonObject policy;
        try {
            policy = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(pieces[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
        if (State.num(policy, "deadline") < System.currentTimeMillis() / 1000.0) return null;
        String scope = State.str(policy, "scope");
        String bucket = State.str(set, "bucket");
        return scope != null && (scope.equals(bucket) || scope.startsWith(bucket + ":")) ? scope : null;
    }

    /**
     * POST / with key, token, crc32 and file: stores the file under key (a bucket-wide token may
     * not replace a different file) and answers {"key", "hash"}.
     */
    private void formUpload(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(buf);
        Map<String, Part> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), buf.toByteArray());
        Part token = parts.get("token");
        Part file = parts.get("file");
        if (token == null || file == null) {
            error(ex, 400, "token and file are required");
            return;
        }
        String scope = checkedScope(new String(token.data(), StandardCharsets.UTF_8).trim());
        if (scope == null) {
            error(ex, 401, "bad token");
            return;
        }
        byte[] data = file.data();
        String hash = etag(data);
        Part keyPart = parts.get("key");
        String key = keyPart == null ? hash : new String(keyPart.data(), StandardCharsets.UTF_8);
        int colon = scope.indexOf(':');
        if (colon >= 0 && !scope.substring(colon + 1).equals(key)) {
            error(ex, 401, "key doesn't match with scope");
            return;
        }
        Part crc = parts.get("crc32");
        if (crc != null) {
            CRC32 sum = new CRC32();
            sum.update(data);
            if (!String.valueOf(sum.getValue()).equals(new String(crc.data(), StandardCharsets.UTF_8).trim())) {
                error(ex, 406, "crc32 not match");
                return;
            }
        }
        StoredFile old = files.get(key);
        if (colon < 0 && old != null && !Arrays.equals(old.bytes(), data)) {
            error(ex, 614, "file exists");
            return;
        }
        files.put(key, new StoredFile(data, file.type() == null ? guessType(key) : file.type()));
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("hash", hash);
        json(ex, 200, o);
    }

    private static String guessType(String key) {
        String k = key.toLowerCase();
        if (k.endsWith(".png")) return "image/png";
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) return "image/jpeg";
        if (k.endsWith(".mp3")) return "audio/mpeg";
        if (k.endsWith(".amr")) return "audio/amr";
        if (k.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    /** GET /files/<key> (any query, e.g. thumbnail parameters, is ignored). */
    private void serveFile(HttpExchange ex) throws IOException {
        // Only the path chooses the file, so a request that carries thumbnail or other processing
        // parameters in its query gets back the full stored bytes; QiNiu instead applies
        // image-processing queries such as imageView2 and returns the processed image.
        String key = ex.getRequestURI().getPath().replaceAll("^/+files/", "");
        StoredFile f = files.get(key);
        if (f == null) {
            String seeded;
            synchronized (server) {
                seeded = State.str(server.state().setting("seed_files"), key);
            }
            if (seeded != null) f = new StoredFile(Base64.getDecoder().decode(seeded), guessType(key));
        }
        if (f == null) {
            error(ex, 404, "no such file or directory");
            return;
        }
        reply(ex, 200, f.type(), f.bytes());
    }
}
