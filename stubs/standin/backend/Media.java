/*
 * Stand-in for the app's own server and its cloud storage: upload tokens, the Qiniu-style upload
 * endpoints (form post to "/", and mkblk/bput/mkfile for resumable uploads), the stored files that
 * StandInBackend serves at their URLs, and what the server reads from a media file (an MP3's
 * duration, an image's size). It also makes the short silent MP3 and the plain PNGs of the seed.
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Media {

    private final String base;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>(); // upload token -> key
    private final Map<String, ByteArrayOutputStream> blocks = new HashMap<>();
    private int counter;

    Media(String base) {
        this.base = base;
    }

    String url(String key) {
        return base + "files/" + key;
    }

    synchronized byte[] file(String key) {
        return files.get(key);
    }

    static String contentType(String key) {
        String k = key.toLowerCase();
        if (k.endsWith(".mp3")) return "audio/mpeg";
        if (k.endsWith(".png")) return "image/png";
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) return "image/jpeg";
        if (k.endsWith(".mp4")) return "video/mp4";
        if (k.endsWith(".m4a") || k.endsWith(".aac")) return "audio/mp4";
        return "application/octet-stream";
    }

    /** One key, URL and token for each local file name, in order; the name is given back as is. */
    synchronized JSONObject uploadTokens(String uid, List<String> filenames) {
        if (filenames == null || filenames.isEmpty()) throw new Store.ApiError(400, "没有文件");
        JSONArray list = new JSONArray();
        for (String name : filenames) {
            String last = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
            String key = uid + "/" + (++counter) + "-" + last;
            JSONObject policy = new JSONObject(true);
            policy.put("scope", "mask:" + key);
            policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
            String token = "standin:" + b64(sha1(key + counter)) + ":" + b64(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
            tokens.put(token, key);
            String type = contentType(key);
            JSONObject m = new JSONObject(true);
            m.put("filename", name);
            m.put("key", key);
            m.put("url", url(key));
            m.put("token", token);
            m.put("fileType", type.startsWith("image") ? 1 : type.startsWith("audio") ? 2 : type.startsWith("video") ? 3 : 0);
            list.add(m);
        }
        JSONObject r = new JSONObject();
        r.put("tokens", list);
        return r;
    }

    /** The key an upload token was given for; a token this server did not give is refused. */
    private String keyOf(String token, String key) {
        String k = tokens.get(token);
        if (k == null) throw new Store.ApiError(401, "bad token");
        if (key != null && !key.equals(k)) throw new Store.ApiError(403, "key doesn't match with scope");
        return k;
    }

    /** The Qiniu form post: fields key and token (and crc32 when checked), part "file". */
    synchronized JSONObject formUpload(Map<String, String> fields, byte[] file) {
        String key = keyOf(fields.get("token"), fields.get("key"));
        if (file == null) throw new Store.ApiError(400, "file is empty");
        String crc = fields.get("crc32");
        if (crc != null && Long.parseLong(crc) != crc32(file)) throw new Store.ApiError(406, "crc32 not match");
        return store(key, file);
    }

    private JSONObject store(String key, byte[] bytes) {
        files.put(key, bytes);
        JSONObject r = new JSONObject();
        r.put("key", key);
        r.put("hash", b64(sha1(bytes)));
        return r;
    }

    /** Stores a file as an upload would, for the seed. */
    synchronized String put(String uid, String name, byte[] bytes) {
        JSONObject m = uploadTokens(uid, java.util.Collections.singletonList(name)).getJSONArray("tokens").getJSONObject(0);
        store(m.getString("key"), bytes);
        return m.getString("url");
    }

    /** Resumable upload, first chunk of a block: the block gets a context to add to. */
    synchronized JSONObject mkblk(String authorization, byte[] chunk) {
        keyOf(upToken(authorization), null);
        String ctx = "ctx" + (++counter);
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        blocks.put(ctx, block);
        return bput(ctx, 0, chunk);
    }

    /** Resumable upload, a further chunk of a block at the given offset. */
    synchronized JSONObject bput(String ctx, long offset, byte[] chunk) {
        ByteArrayOutputStream block = blocks.get(ctx);
        if (block == null) throw new Store.ApiError(701, "block not found");
        if (offset != block.size()) throw new Store.ApiError(400, "wrong offset");
        block.write(chunk, 0, chunk.length);
        JSONObject r = new JSONObject(true);
        r.put("ctx", ctx);
        r.put("checksum", b64(sha1(chunk)));
        r.put("crc32", crc32(chunk));
        r.put("offset", block.size());
        r.put("host", base.substring(0, base.length() - 1));
        return r;
    }

    /** Resumable upload, last step: the blocks named in the body, joined, become the file. */
    synchronized JSONObject mkfile(String authorization, long size, String key, String ctxList) {
        String k = keyOf(upToken(authorization), key);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (String ctx : ctxList.split(",")) {
            ByteArrayOutputStream block = blocks.remove(ctx.trim());
            if (block == null) throw new Store.ApiError(701, "block not found");
            all.write(block.toByteArray(), 0, block.size());
        }
        if (all.size() != size) throw new Store.ApiError(400, "file size mismatch");
        return store(k, all.toByteArray());
    }

    private static String upToken(String authorization) {
        return authorization != null && authorization.startsWith("UpToken ") ? authorization.substring(8) : null;
    }

    // ---- what the server reads from posted media ----

    private synchronized byte[] byUrl(String url) {
        return url != null && url.startsWith(base + "files/") ? files.get(url.substring(base.length() + 6)) : null;
    }

    /** An audio of a post: a media dict {u, d, w, t}; d is taken from the stored MP3 when missing. */
    JSONObject audio(String param) {
        if (param == null || param.isEmpty()) return null;
        JSONObject a = Store.object(param);
        if (a == null) {
            a = new JSONObject(true);
            a.put("u", param);
        }
        byte[] bytes = byUrl(a.getString("u"));
        if (bytes == null) throw new Store.ApiError(400, "音频未上传");
        if (a.getIntValue("d") <= 0) a.put("d", mp3Millis(bytes));
        return a;
    }

    /** A photo of a post: a media dict {u, w, h}; the size is read from the stored image when missing. */
    JSONObject photo(String param) {
        JSONObject p = Store.object(param);
        if (p == null) {
            p = new JSONObject(true);
            p.put("u", param);
        }
        byte[] bytes = byUrl(p.getString("u"));
        if (bytes == null) throw new Store.ApiError(400, "图片未上传");
        if (p.getIntValue("w") <= 0 || p.getIntValue("h") <= 0) {
            int[] size = imageSize(bytes);
            p.put("w", size[0]);
            p.put("h", size[1]);
        }
        return p;
    }

    private static final int[] BITRATE_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATE_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    /** Duration of an MPEG Layer III stream, frame by frame (after an ID3v2 tag, if any). */
    static int mp3Millis(byte[] b) {
        int i = 0;
        if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3')
            i = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
        double millis = 0;
        while (i + 4 <= b.length) {
            int h = (b[i] & 0xff) << 24 | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
            int version = h >>> 19 & 3, layer = h >>> 17 & 3, br = h >>> 12 & 15, sr = h >>> 10 & 3;
            if ((h >>> 21 & 0x7ff) != 0x7ff || version == 1 || layer != 1 || br == 0 || br == 15 || sr == 3) {
                i++;
                continue;
            }
            int rate = new int[]{44100, 48000, 32000}[sr] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            int kbps = (version == 3 ? BITRATE_V1 : BITRATE_V2)[br], samples = version == 3 ? 1152 : 576;
            i += samples / 8 * kbps * 1000 / rate + (h >>> 9 & 1);
            millis += samples * 1000.0 / rate;
        }
        return (int) Math.round(millis);
    }

    /** Width and height of a PNG or JPEG, or zeros. */
    static int[] imageSize(byte[] b) {
        if (b.length > 24 && (b[0] & 0xff) == 0x89 && b[1] == 'P')
            return new int[]{int32(b, 16), int32(b, 20)};
        for (int i = 2; b.length > 4 && (b[0] & 0xff) == 0xff && i + 9 < b.length; ) {
            int marker = b[i + 1] & 0xff, len = (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
            if (marker >= 0xc0 && marker <= 0xc3)
                return new int[]{(b[i + 7] & 0xff) << 8 | (b[i + 8] & 0xff), (b[i + 5] & 0xff) << 8 | (b[i + 6] & 0xff)};
            i += 2 + len;
        }
        return new int[]{0, 0};
    }

    private static int int32(byte[] b, int i) {
        return (b[i] & 0xff) << 24 | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
    }

    // ---- generated seed files ----

    /** Silent MPEG-1 Layer III, 32 kbit/s, 48 kHz, mono: 96-byte frames of 24 ms, all side info zero. */
    static byte[] silentMp3(int millis) {
        int frames = millis / 24;
        byte[] out = new byte[frames * 96];
        for (int f = 0; f < frames; f++) {
            out[f * 96] = (byte) 0xff;
            out[f * 96 + 1] = (byte) 0xfb;
            out[f * 96 + 2] = (byte) 0x14;
            out[f * 96 + 3] = (byte) 0xc4;
        }
        return out;
    }

    /** A plain square PNG of one colour. */
    static byte[] png(int size, int rgb) {
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, (byte) (size >> 8), (byte) size, 0, 0, (byte) (size >> 8), (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    private static long crc32(byte[] b) {
        CRC32 crc = new CRC32();
        crc.update(b);
        return crc.getValue();
    }

    private static byte[] sha1(String s) {
        return sha1(s.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] sha1(byte[] b) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(b);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }
}
