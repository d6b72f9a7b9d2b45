// Stand-in for the app's start-up addresses: config (from params.json), note, APK, upload tokens, the Qiniu-style upload and the stored files, and the plain web pages (feedback, help, agreement, privacy).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import backend.StandInServer.Reply;
import backend.StandInServer.Req;

public class CoreApi implements StandInServer.Area {

    /** The config list (paramsUrl), read from the data file; "${base}" in a value becomes the server's address. Tests may change it. */
    public final Map<String, String> params = new LinkedHashMap<>();
    /** The note (noteUrl), shaped as WarnNoteEntity; shown only when "show" is true. Tests may change it. */
    public final Map<String, Object> note = new LinkedHashMap<>();
    /** Stored files by key, served under /files/. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private StandInServer server;

    @Override
    public void register(StandInServer s) {
        server = s;
        JsonObject data = JsonParser.parseString(readData().replace("${base}", s.url(""))).getAsJsonObject();
        for (Map.Entry<String, com.google.gson.JsonElement> e : data.getAsJsonObject("params").entrySet()) {
            String value = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString();
            params.put(e.getKey(), value);
        }
        for (Map.Entry<String, com.google.gson.JsonElement> e : data.getAsJsonObject("note").entrySet()) {
            note.put(e.getKey(), StandInServer.GSON.fromJson(e.getValue(), Object.class));
        }
        files.put("splash/splash.png", png(540, 960, new Color(0x3F51B5), new Color(0xFFC107)));
        files.put("apk/app.apk", new byte[512 * 1024]);

        s.on("/api/params", req -> {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, String> e : params.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("key", e.getKey());
                item.addProperty("value", e.getValue());
                list.add(item);
            }
            return Reply.ok(list);
        });
        s.on("/ed/note.php", req -> Reply.json(note));
        s.on("/api/params/apk", req -> Reply.ok(s.url("/files/apk/app.apk")));
        s.on("/api/upload/token", req -> uploadToken(req, 0));
        s.on("/api/upload/change/dpi", req -> uploadToken(req, 300));
        s.on("/", this::upload);
        s.on("/api/feedBack", req -> page("意见反馈", "请写下你的意见，我们会尽快回复。"
                + req.params.entrySet().stream().map(e -> "<br>" + escape(e.getKey()) + " = " + escape(e.getValue())).collect(Collectors.joining())));
        s.on("/question", req -> page("常见问题", "使用中遇到的问题与解答。"));
        s.on("/agreement", req -> page("用户协议", "使用本应用即表示你同意本协议。"));
        s.on("/privacy", req -> page("隐私政策", "我们只收集提供服务所需的信息。"));
        s.onPrefix("/files/", req -> {
            byte[] bytes = files.get(req.path.substring("/files/".length()));
            return bytes == null ? Reply.status(404, "no such file") : Reply.bytes(type(req.path), bytes);
        });
    }

    /** A plain UTF-8 web page with a title and a line of text (HTML already escaped). */
    private static Reply page(String title, String line) {
        return Reply.bytes("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + line + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The bytes stored under a key or under its full address (…/files/key?…), or null. */
    public byte[] file(String keyOrUrl) {
        String key = keyOrUrl.replaceAll("^.*?/files/", "").replaceAll("\\?.*", "");
        return files.get(key);
    }

    /** A Qiniu-style upload token ("ak:sign:policy"), for a signed-in user only; dpi > 0 makes the upload re-tag the image. */
    private Reply uploadToken(Req req, int dpi) {
        if (server.area(Sessions.class).signedUser(req) == null) {
            return Reply.code(403, "请先登录", null);
        }
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", "images");
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        policy.addProperty("dpi", dpi);
        String encoded = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        return Reply.ok("standin:" + Sessions.md5(encoded) + ":" + encoded);
    }

    /** The form upload the Qiniu SDK sends: token, key, file; answers {"key","hash"}. */
    private Reply upload(Req req) {
        byte[] file = req.files.get("file");
        String token = req.param("token");
        if (!"POST".equals(req.method) || file == null || token == null || token.split(":").length != 3) {
            return Reply.status(400, "{\"error\":\"bad upload\"}");
        }
        String[] parts = token.split(":");
        JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        if (!parts[1].equals(Sessions.md5(parts[2]))) {
            return Reply.status(401, "{\"error\":\"bad token\"}");
        }
        int dpi = policy.get("dpi").getAsInt();
        String key = req.param("key") != null ? req.param("key") : Sessions.md5(new String(file, StandardCharsets.ISO_8859_1));
        files.put(key, dpi > 0 ? withDpi(file, dpi) : file);
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("key", key);
        answer.put("hash", Sessions.md5(new String(file, StandardCharsets.ISO_8859_1)));
        return Reply.json(answer).header("X-Reqid", "standin-" + System.nanoTime());
    }

    /** The image with its resolution set to dpi: a JPEG's JFIF density, or a PNG's pHYs chunk. */
    static byte[] withDpi(byte[] img, int dpi) {
        if (img.length > 18 && (img[0] & 0xff) == 0xFF && (img[2] & 0xff) == 0xFF && (img[3] & 0xff) == 0xE0) {
            byte[] out = img.clone();
            out[13] = 1;
            out[14] = out[16] = (byte) (dpi >> 8);
            out[15] = out[17] = (byte) dpi;
            return out;
        }
        if (img.length > 33 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G') {
            int ppm = (int) Math.round(dpi / 0.0254);
            ByteBuffer chunk = ByteBuffer.allocate(21).putInt(9).put("pHYs".getBytes(StandardCharsets.US_ASCII)).putInt(ppm).putInt(ppm).put((byte) 1);
            CRC32 crc = new CRC32();
            crc.update(chunk.array(), 4, 13);
            chunk.putInt((int) crc.getValue());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(img, 0, 33);
            out.write(chunk.array(), 0, 21);
            out.write(img, 33, img.length - 33);
            return out.toByteArray();
        }
        return img;
    }

    /** A plain placeholder picture: a background with a centred block. */
    static byte[] png(int w, int h, Color background, Color block) {
        try {
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(background);
            g.fillRect(0, 0, w, h);
            g.setColor(block);
            g.fillRect(w / 4, h / 3, w / 2, h / 3);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String type(String path) {
        return path.endsWith(".png") ? "image/png" : path.matches(".*\\.jpe?g$") ? "image/jpeg"
                : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    /** The data file shipped with the stand-in: stubs/backend/standin-data.json, or the file the property ib.standinData names. */
    private static String readData() {
        try {
            return new String(Files.readAllBytes(Paths.get(System.getProperty("ib.standinData", "stubs/backend/standin-data.json"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in data file not found (run from the project folder or set ib.standinData)", e);
        }
    }
}
