// Stand-in for the AI addresses of the effect, recognition, text-recognition, translation and image-to-words screens: answers computed from the picture or text sent.
package backend;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.StandInServer.Handler;
import backend.StandInServer.Reply;
import backend.StandInServer.Req;

public class AiApi implements StandInServer.Area {

    /** Other screens' effect types: handlers for /api/ai/effect and for the debug target, by effectType (filled by their areas). */
    public final Map<String, Handler> effects = new HashMap<>(), debugEffects = new HashMap<>();
    /** The header the debug answers name; the debug targets want it back, as the outside service wants its key. */
    private static final String KEY = "X-Stand-In-Key";
    private final String key = Long.toHexString(System.nanoTime());
    private static final String[] COLOURS = {"红色", "橙色", "黄色", "绿色", "青色", "蓝色", "紫色", "白色", "灰色", "黑色"};
    private StandInServer server;

    @Override
    public void register(StandInServer s) {
        server = s;
        s.on("/api/ai/effect", signed(this::effect));
        s.on("/api/ai/effect/debug", signed(req -> debug("effect", "type", req.param("effectType"),
                "option", req.param("effectOption"), "action", req.param("action_type"))));
        s.on("/api/ai/debug/effect", keyed(this::debugEffect));
        s.on("/api/ai/effect/repair", signed(req -> Reply.ok(b64(apply(image(req), "BLACK_AND_WHITE_VIVID", null)))));
        s.on("/api/ai/know", signed(req -> Reply.ok(StandInServer.GSON.toJson(map("result", know(image(req), req.param("knowType")))))));
        s.on("/api/ai/know/debug", signed(req -> debug("know", "type", req.param("knowType"))));
        s.on("/api/ai/debug/know", keyed(req -> Reply.json(map("errno", 0, "data", map("result", know(image(req), req.param("type")))))));
        s.on("/api/ai/ocr", signed(req -> Reply.ok(StandInServer.GSON.toJson(ocr(image(req))))));
        s.on("/api/ai/ocr/debug", signed(req -> debug("ocr")));
        s.on("/api/ai/debug/ocr", keyed(req -> Reply.json(map("errno", 0, "data", ocr(image(req))))));
        s.on("/api/ai/text/translate", signed(this::translate));
        s.on("/api/ai/effect/image2word", signed(req -> Reply.ok(describe(image(req)))));
        s.on("/baike", req -> Reply.bytes("text/html; charset=utf-8",
                ("<html><body><h1>" + req.param("word") + "</h1></body></html>").getBytes(StandardCharsets.UTF_8)));
    }

    private Handler signed(Handler h) {
        return req -> server.area(Sessions.class).signedUser(req) == null ? Reply.code(403, "请先登录", null) : h.handle(req);
    }

    private Handler keyed(Handler h) {
        return req -> key.equals(req.header(KEY)) ? h.handle(req) : Reply.json(map("errno", 110, "msg", "Access token invalid"));
    }

    /** A "debug" answer: where to send the picture (back here), the header to send, and the form fields (the image field's prefix is empty). */
    private Reply debug(String what, String... fields) {
        List<Map<String, Object>> form = new ArrayList<>();
        form.add(map("key", "image", "value", ""));
        for (int i = 0; i < fields.length; i += 2) {
            form.add(map("key", fields[i], "value", fields[i + 1] == null ? "" : fields[i + 1]));
        }
        return Reply.ok(map("requestUrl", server.url("/api/ai/debug/" + what),
                "headers", Arrays.asList(map("key", KEY, "value", key)), "formData", form));
    }

    private Reply effect(Req req) throws Exception {
        String type = req.param("effectType");
        if (effects.containsKey(type)) return effects.get(type).handle(req);
        // The smile itself is made on the device: this address only lets it go on.
        if ("TYPE_IMAGE_EFFECT_FACE_SMILE".equals(type)) return Reply.ok(type);
        String option = "TYPE_IMAGE_EFFECT_STYLE_TRANS".equals(type) ? req.param("effectOption") : req.param("action_type");
        BufferedImage out = apply(image(req), type, option);
        switch (type) {
            case "TYPE_IMAGE_EFFECT_PEOPLE_ANIME":
            case "TYPE_IMAGE_EFFECT_IMAGE_SEG":
                return Reply.ok(StandInServer.GSON.toJson(map("statusCode", 200,
                        "body", map("Data", map("ImageURL", store(out)), "RequestId", Long.toHexString(System.nanoTime())))));
            case "TYPE_IMAGE_EFFECT_AI_CUT":
                return Reply.ok(StandInServer.GSON.toJson(map("foreground", b64(out))));
            case "TYPE_IMAGE_EFFECT_OPEN_EYES":
                return Reply.ok(b64(out));
            case "TYPE_IMAGE_EFFECT_PEOPLE_FACE":
                return Reply.ok(StandInServer.GSON.toJson(map("error_code", 0, "log_id", System.nanoTime(), "result", map("image", b64(out)))));
            default:
                return Reply.ok(StandInServer.GSON.toJson(map(field(type), b64(out))));
        }
    }

    private Reply debugEffect(Req req) throws Exception {
        String type = req.param("type");
        if (debugEffects.containsKey(type)) return debugEffects.get(type).handle(req);
        String option = "TYPE_IMAGE_EFFECT_STYLE_TRANS".equals(type) ? req.param("option") : req.param("action");
        String image = b64(apply(image(req), type, option));
        Object data = "TYPE_IMAGE_EFFECT_PEOPLE_FACE".equals(type) ? map("result", map("image", image))
                : "TYPE_IMAGE_EFFECT_AI_CUT".equals(type) ? map("foreground", image) : map(field(type), image);
        return Reply.json(map("errno", 0, "data", data));
    }

    /** The field an enhancement's picture comes back in, as the outside service names it. */
    private static String field(String type) {
        return "TYPE_IMAGE_POWER_MOIRE".equals(type) ? "image_processed" : "TYPE_IMAGE_POWER_NOISE".equals(type) ? "result" : "image";
    }

    /** The picture sent: an uploaded picture's address (imageUrl) or a base64 field (image). */
    private BufferedImage image(Req req) throws Exception {
        String url = req.param("imageUrl");
        byte[] bytes = url != null ? server.area(CoreApi.class).file(url) : Base64.getMimeDecoder().decode(req.param("image"));
        return ImageIO.read(new ByteArrayInputStream(bytes));
    }

    /** A picture as base64 PNG. */
    private static String b64(BufferedImage img) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** Keeps a picture among the served files and gives its address. */
    private String store(BufferedImage img) throws Exception {
        String name = "ai/" + System.nanoTime() + ".png";
        server.area(CoreApi.class).files.put(name, Base64.getDecoder().decode(b64(img)));
        return server.url("/files/" + name);
    }

    /** The effect of a type on a picture: a filtered, recoloured, enlarged or cut-out copy. */
    static BufferedImage apply(BufferedImage img, String type, String option) {
        int seed = option == null ? 0 : Math.abs(option.hashCode());
        switch (type.replaceFirst("TYPE_IMAGE_(EFFECT|POWER)_", "")) {
            case "HD":
                return convolve(img, new float[]{0, -1, 0, -1, 5, -1, 0, -1, 0}, 3);
            case "MOIRE":
            case "NOISE":
                return convolve(img, blur(type.endsWith("MOIRE") ? 5 : 3), type.endsWith("MOIRE") ? 5 : 3);
            case "BIGGER":
                BufferedImage big = new BufferedImage(img.getWidth() * 2, img.getHeight() * 2, BufferedImage.TYPE_INT_RGB);
                Graphics2D graphics = big.createGraphics();
                graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                graphics.drawImage(img, 0, 0, big.getWidth(), big.getHeight(), null);
                graphics.dispose();
                return big;
            case "FOG":
                return pixels(img, (r, g, b, l) -> new int[]{(r - 128) * 14 / 10 + 118, (g - 128) * 14 / 10 + 118, (b - 128) * 14 / 10 + 118});
            case "REPAIR":
            case "COMPARE":
                int k = type.endsWith("COMPARE") ? 13 : 115;
                int d = type.endsWith("COMPARE") ? 10 : 100;
                return pixels(img, (r, g, b, l) -> new int[]{(r - 128) * k / d + 128, (g - 128) * k / d + 128, (b - 128) * k / d + 128});
            case "COLOR":
                return pixels(img, (r, g, b, l) -> new int[]{l + (r - l) * 3 / 2, l + (g - l) * 3 / 2, l + (b - l) * 3 / 2});
            case "BLACK_AND_WHITE":
                // coloured from brightness: shadows bluish, lights warm; the second model more vivid
                return pixels(img, (r, g, b, l) -> new int[]{l * 11 / 10, l * 95 / 100 + 4, l * 80 / 100 + (255 - l) / 6});
            case "BLACK_AND_WHITE_VIVID":
                return pixels(img, (r, g, b, l) -> new int[]{l * 13 / 10, l * 9 / 10, l * 65 / 100 + (255 - l) / 4});
            case "PEOPLE_ANIME":
                int levels = 3 + seed % 4;
                return pixels(img, (r, g, b, l) -> new int[]{post(r, levels), post(g, levels), post(b, levels)});
            case "PEOPLE_FACE":
                int[] tint = "TO_OLD".equals(option) ? new int[]{150, 120, 80} : "TO_FEMALE".equals(option) ? new int[]{255, 150, 190}
                        : "TO_MALE".equals(option) ? new int[]{90, 140, 220} : new int[]{255, 230, 200};
                return pixels(img, (r, g, b, l) -> new int[]{(r * 3 + tint[0]) / 4, (g * 3 + tint[1]) / 4, (b * 3 + tint[2]) / 4});
            case "STYLE_TRANS":
                int[] hue = {seed % 256, seed / 256 % 256, seed / 65536 % 256};
                return pixels(img, (r, g, b, l) -> new int[]{(post(r, 5) * 2 + hue[0]) / 3, (post(g, 5) * 2 + hue[1]) / 3, (post(b, 5) * 2 + hue[2]) / 3});
            case "OPEN_EYES":
                return pixels(img, (r, g, b, l) -> new int[]{r + 15, g + 15, b + 15});
            case "IMAGE_SEG":
            case "AI_CUT":
                return AiPortraitApi.cutout(img);
            default:
                return pixels(img, (r, g, b, l) -> new int[]{r, g, b});
        }
    }

    private interface Px {
        int[] f(int r, int g, int b, int luma);
    }

    private static BufferedImage pixels(BufferedImage img, Px px) {
        BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int c = img.getRGB(x, y), r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255;
                int[] o = px.f(r, g, b, (r * 299 + g * 587 + b * 114) / 1000);
                out.setRGB(x, y, clamp(o[0]) << 16 | clamp(o[1]) << 8 | clamp(o[2]));
            }
        }
        return out;
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    private static int post(int c, int levels) {
        return Math.round(c * (levels - 1) / 255f) * 255 / (levels - 1);
    }

    private static float[] blur(int n) {
        float[] k = new float[n * n];
        Arrays.fill(k, 1f / (n * n));
        return k;
    }

    private static BufferedImage convolve(BufferedImage img, float[] kernel, int n) {
        BufferedImage rgb = pixels(img, (r, g, b, l) -> new int[]{r, g, b});
        return new ConvolveOp(new Kernel(n, n, kernel), ConvolveOp.EDGE_NO_OP, null).filter(rgb, null);
    }

    private static int distance(int a, int b) {
        return Math.abs((a >> 16 & 255) - (b >> 16 & 255)) + Math.abs((a >> 8 & 255) - (b >> 8 & 255)) + Math.abs((a & 255) - (b & 255));
    }

    /** The picture's colours, most pixels first: {index into COLOURS, pixel count, brightness sum}. */
    private static List<long[]> colours(BufferedImage img) {
        long[][] stats = new long[COLOURS.length][];
        for (int i = 0; i < stats.length; i++) stats[i] = new long[]{i, 0, 0};
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int c = img.getRGB(x, y), i = colour(c);
                stats[i][1]++;
                stats[i][2] += Math.max(c >> 16 & 255, Math.max(c >> 8 & 255, c & 255));
            }
        }
        List<long[]> list = new ArrayList<>();
        for (long[] s : stats) if (s[1] > 0) list.add(s);
        list.sort((a, b) -> Long.compare(b[1], a[1]));
        return list;
    }

    /** The index into COLOURS of a colour's name. */
    private static int colour(int c) {
        float[] hsb = java.awt.Color.RGBtoHSB(c >> 16 & 255, c >> 8 & 255, c & 255, null);
        return hsb[2] < 0.2f ? 9 : hsb[1] < 0.15f ? (hsb[2] > 0.8f ? 7 : 8)
                : new int[]{0, 1, 2, 3, 3, 4, 4, 5, 5, 6, 6, 0}[(int) (hsb[0] * 12) % 12];
    }

    /** Recognition rows: one per main colour of the picture, named after the kind of thing asked for, scored by its share. */
    private List<Map<String, Object>> know(BufferedImage img, String type) throws Exception {
        String kind = type == null ? "" : type.replace("TYPE_IMAGE_KNOW_", "");
        String noun = map("PLANT", "植物", "ANIMAL", "动物", "FRUIT", "水果", "FOOD", "菜品", "CAR", "汽车").getOrDefault(kind, "物体").toString();
        double all = img.getWidth() * (double) img.getHeight();
        List<Map<String, Object>> rows = new ArrayList<>();
        List<long[]> colours = colours(img);
        for (long[] c : colours.subList(0, Math.min(3, colours.size()))) {
            String name = COLOURS[(int) c[0]] + noun;
            double share = Math.round(c[1] / all * 10000) / 10000.0;
            Map<String, Object> row = map("COMMON".equals(kind) ? "keyword" : "name", name, "score", share,
                    "baike_info", map("description", String.format("%s，占画面的 %.0f%%", name, share * 100),
                            "baike_url", server.url("/baike?word=" + URLEncoder.encode(name, "UTF-8"))));
            if ("COMMON".equals(kind)) row.put("root", "颜色-" + COLOURS[(int) c[0]]);
            if ("FOOD".equals(kind)) {
                row.put("has_calorie", true);
                row.put("calorie", String.valueOf(c[2] / c[1]));
            }
            if ("CAR".equals(kind)) row.put("year", String.valueOf(2000 + c[2] / c[1] % 25));
            rows.add(row);
        }
        return rows;
    }

    /** Text lines: bands of rows that hold pixels unlike the background (the corner colour), each with its box. */
    private static Map<String, Object> ocr(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight(), bg = img.getRGB(0, 0) & 0xFFFFFF;
        List<Map<String, Object>> lines = new ArrayList<>();
        int top = -1, left = w, right = -1;
        long[] ink = new long[4];   // sums of the line's ink colour and its pixel count
        for (int y = 0; y <= h; y++) {
            int l = w, r = -1;
            for (int x = 0; y < h && x < w; x++) {
                int c = img.getRGB(x, y);
                if (distance(c & 0xFFFFFF, bg) > 120) {
                    l = Math.min(l, x);
                    r = x;
                    ink[0] += c >> 16 & 255;
                    ink[1] += c >> 8 & 255;
                    ink[2] += c & 255;
                    ink[3]++;
                }
            }
            if (r >= 0) {
                top = top < 0 ? y : top;
                left = Math.min(left, l);
                right = Math.max(right, r);
            } else if (top >= 0) {
                lines.add(map("words", String.format("第%d行：%s文字，%d×%d", lines.size() + 1, COLOURS[colour((int) (ink[0] / ink[3] << 16 | ink[1] / ink[3] << 8 | ink[2] / ink[3]))], right - left + 1, y - top),
                        "location", map("left", left, "top", top, "width", right - left + 1, "height", y - top)));
                top = -1;
                left = w;
                right = -1;
                Arrays.fill(ink, 0);
            }
        }
        return map("words_result_num", lines.size(), "words_result", lines);
    }

    private Reply translate(Req req) {
        // Nothing is translated here: each non-blank line comes back with the target language in
        // brackets before it, where a translation service would return the line in that language.
        List<Map<String, Object>> result = new ArrayList<>();
        for (String line : req.param("text").split("\n")) {
            if (!line.trim().isEmpty()) result.add(map("src", line, "dst", "[" + req.param("to") + "] " + line));
        }
        return Reply.ok(map("from", req.param("from"), "to", req.param("to"), "trans_result", result));
    }

    /** Lines that tell what the picture looks like: its size, main colours and brightness. */
    private static List<String> describe(BufferedImage img) {
        List<long[]> colours = colours(img);
        double all = img.getWidth() * (double) img.getHeight();
        long luma = 0;
        List<String> lines = new ArrayList<>();
        lines.add(String.format("这是一张 %d×%d 的图片", img.getWidth(), img.getHeight()));
        for (long[] c : colours.subList(0, Math.min(3, colours.size()))) {
            lines.add(String.format("画面中有%s，约占 %.0f%%", COLOURS[(int) c[0]], c[1] / all * 100));
        }
        for (long[] c : colours) luma += c[2];
        lines.add(luma / all > 170 ? "整体明亮" : luma / all > 85 ? "明暗适中" : "整体偏暗");
        return lines;
    }

    /** A map of alternating keys and values, in order. */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
