// Stand-in for the AI portrait addresses (cut-out, ID photo, portrait styles, hair, photo to video, AI image): plain image work on what is sent.
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.huawei.hms.videoeditor.ai.HVEAIFaceReenact;

import backend.StandInServer.Reply;
import backend.StandInServer.Req;

public class AiPortraitApi implements StandInServer.Area {
    private StandInServer server;

    @Override
    public void register(StandInServer s) {
        server = s;
        signed("/api/ai/body/pose", req -> Reply.ok(StandInServer.GSON.toJson(pose(image(urlDecoded(req))))));
        signed("/api/ai/body/seg", req -> Reply.ok(StandInServer.GSON.toJson(foreground(image(urlDecoded(req))))));
        signed("/api/ai/body/beautify", req -> Reply.ok(base64(map(image(req.param("image")), (x, y, c) -> lift(c, 8)))));
        signed("/api/ai/body/emoji", req -> Reply.ok(base64(style(image(req.param("image")), 3 + Integer.parseInt(req.param("emoji")), Integer.parseInt(req.param("emoji"))))));
        signed("/api/ai/body/hair/style", req -> Reply.ok(base64(hairStyle(image(req.param("image")), Integer.parseInt(req.param("hairStyle"))))));
        signed("/api/ai/body/cartoon", req -> Reply.ok(base64(style(image(req.param("image")), 3 + req.param("cartoonType").length() % 3, req.param("cartoonType").charAt(0)))));
        signed("/api/ai/effect/image/hair/dyeing/list", req -> Reply.ok(StandInServer.GSON.toJson(hairColours())));
        signed("/api/ai/effect/image/seg/hand", req -> Reply.ok(Base64.getEncoder().encodeToString(req.param("imagePath").getBytes(StandardCharsets.UTF_8))));
        signed("/api/ai/effect/3d", req -> Reply.ok(Base64.getEncoder().encodeToString(video3d(image(req.param("image")), Integer.parseInt(req.param("style"))))));
        // aiEffectUrl's and its debug route's types of these screens, handed here by the effect area
        AiApi ai = s.area(AiApi.class);
        for (String type : new String[]{"TYPE_IMAGE_EFFECT_IMAGE_SEG_PERSON", "TYPE_IMAGE_EFFECT_FACE_REENACT", "TYPE_IMAGE_EFFECT_AI_MAKE_IMAGE_WITH_IMAGE"}) {
            ai.effects.put(type, this::effect);
        }
        ai.debugEffects.put("TYPE_IMAGE_EFFECT_BODY_POSE", req -> Reply.json(errno0(pose(image(req.param("image"))))));
        ai.debugEffects.put("TYPE_IMAGE_EFFECT_BODY_SEG", req -> Reply.json(errno0(foreground(image(req.param("image"))))));
    }

    /** aiEffectUrl for the person cut-out, face animation and AI image types. */
    private Reply effect(Req req) throws Exception {
        String type = req.param("effectType");
        if ("TYPE_IMAGE_EFFECT_FACE_REENACT".equals(type)) {
            return Reply.ok(req.param("imageUrl"));
        }
        byte[] file = server.area(CoreApi.class).file(req.param("imageUrl"));
        if (file == null) {
            return Reply.code(500, "图片不存在", null);
        }
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(file));
        if ("TYPE_IMAGE_EFFECT_AI_MAKE_IMAGE_WITH_IMAGE".equals(type)) {
            String prompt = String.valueOf(req.param("effectOption"));
            return Reply.ok(store(style(picture, 3 + prompt.length() % 4, prompt.hashCode()), "aiimage"));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ImageURL", store(cutout(picture), "seg"));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("Data", data);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("statusCode", 200);
        answer.put("body", body);
        return Reply.ok(StandInServer.GSON.toJson(answer));
    }

    /** The picture with its background (the commonest colour of its border) made transparent. */
    public static BufferedImage cutout(BufferedImage in) {
        int bg = border(in);
        return map(in, (x, y, c) -> distance(c, bg) < 60 ? 0 : c | 0xFF000000);
    }

    private void signed(String path, StandInServer.Handler handler) {
        server.on(path, req -> server.area(Sessions.class).signedUser(req) == null ? Reply.code(403, "请先登录", null) : handler.handle(req));
    }

    private String store(BufferedImage image, String name) throws Exception {
        String key = "ai/" + name + "_" + System.nanoTime() + ".png";
        server.area(CoreApi.class).files.put(key, png(image));
        return server.url("/files/" + key);
    }

    /** Key points of the person (the part that is not background): head on top, shoulders at half height. */
    private static Map<String, Object> pose(BufferedImage in) {
        int[] box = box(in);
        Map<String, Object> parts = new LinkedHashMap<>();
        float cx = (box[0] + box[2]) / 2f, h = box[3] - box[1], w = box[2] - box[0];
        parts.put("top_head", point(cx, box[1]));
        parts.put("left_eye", point(cx + w / 6, box[1] + h * .18f));
        parts.put("right_eye", point(cx - w / 6, box[1] + h * .18f));
        parts.put("nose", point(cx, box[1] + h * .25f));
        parts.put("left_mouth_corner", point(cx + w / 10, box[1] + h * .32f));
        parts.put("right_mouth_corner", point(cx - w / 10, box[1] + h * .32f));
        parts.put("neck", point(cx, box[1] + h * .42f));
        parts.put("left_shoulder", point(box[2], box[1] + h * .55f));
        parts.put("right_shoulder", point(box[0], box[1] + h * .55f));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("person_num", w > 0 && h > 0 ? 1 : 0);
        data.put("person_info", w > 0 && h > 0 ? List.of(Map.of("body_parts", parts)) : List.of());
        return data;
    }

    private static Map<String, Object> point(float x, float y) {
        return Map.of("x", x, "y", y, "score", 0.9);
    }

    private static Map<String, Object> foreground(BufferedImage in) throws Exception {
        return Map.of("foreground", base64(cutout(in)));
    }

    private static Map<String, Object> errno0(Object data) {
        return Map.of("errno", 0, "data", data);
    }

    private static List<Map<String, String>> hairColours() {
        List<Map<String, String>> list = new ArrayList<>();
        String[][] colours = {{"紫色", "#7B3FA0"}, {"深棕", "#4A2C1A"}, {"红色", "#B22222"}, {"棕色", "#8B5A2B"}};
        for (String[] c : colours) {
            list.add(Map.of("name", c[0], "color", c[1]));
        }
        return list;
    }

    /** Posterised to the given number of levels, the channels turned by the style. */
    private static BufferedImage style(BufferedImage in, int levels, int turn) {
        int step = 255 / (levels - 1), t = Math.floorMod(turn, 3);
        return map(in, (x, y, c) -> {
            int r = (c >> 16 & 255) / step * step, g = (c >> 8 & 255) / step * step, b = (c & 255) / step * step;
            int[] ch = {r, g, b};
            return c & 0xFF000000 | ch[t] << 16 | ch[(t + 1) % 3] << 8 | ch[(t + 2) % 3];
        });
    }

    /** The top fifth of the person (the hair) tinted with a colour taken from the style code. */
    private static BufferedImage hairStyle(BufferedImage in, int code) {
        int[] box = box(in);
        int tint = java.awt.Color.HSBtoRGB(code % 360 / 360f, .6f, .5f), bg = border(in);
        return map(in, (x, y, c) -> y < box[1] + (box[3] - box[1]) / 5 && distance(c, bg) >= 60 ? mix(c, tint) : c);
    }

    /** A short Motion-JPEG AVI (the face animation stand-in's writer) of the picture zooming in, the zoom's centre taken from the style. */
    private static byte[] video3d(BufferedImage in, int style) throws Exception {
        int w = in.getWidth() & ~1, h = in.getHeight() & ~1, frames = 12;
        List<byte[]> jpegs = new ArrayList<>();
        for (int i = 0; i < frames; i++) {
            BufferedImage frame = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            double zoom = 1 + i * 0.02;
            java.awt.Graphics2D g = frame.createGraphics();
            g.translate(w * (style % 3) / 2.0 * (1 - zoom), h / 2.0 * (1 - zoom));
            g.scale(zoom, zoom);
            g.drawImage(in, 0, 0, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(frame, "jpg", out);
            jpegs.add(out.toByteArray());
        }
        return HVEAIFaceReenact.avi(jpegs, w, h);
    }

    private interface Pixel {
        int apply(int x, int y, int argb);
    }

    private static BufferedImage map(BufferedImage in, Pixel f) {
        BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < in.getHeight(); y++) {
            for (int x = 0; x < in.getWidth(); x++) {
                out.setRGB(x, y, f.apply(x, y, in.getRGB(x, y)));
            }
        }
        return out;
    }

    /** The bounding box {left, top, right, bottom} of what is not background. */
    private static int[] box(BufferedImage in) {
        int bg = border(in);
        int[] box = {in.getWidth(), in.getHeight(), 0, 0};
        for (int y = 0; y < in.getHeight(); y++) {
            for (int x = 0; x < in.getWidth(); x++) {
                if (distance(in.getRGB(x, y), bg) >= 60) {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x + 1);
                    box[3] = Math.max(box[3], y + 1);
                }
            }
        }
        return box;
    }

    /** The commonest colour of the picture's border (colours counted in steps of 32 per channel). */
    private static int border(BufferedImage in) {
        Map<Integer, Integer> counts = new java.util.HashMap<>();
        for (int x = 0; x < in.getWidth(); x++) {
            for (int y = 0; y < in.getHeight(); y += x == 0 || x == in.getWidth() - 1 ? 1 : Math.max(1, in.getHeight() - 1)) {
                counts.merge(in.getRGB(x, y) & 0xE0E0E0 | 0x101010, 1, Integer::sum);
            }
        }
        return java.util.Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey();
    }

    private static int distance(int c, int d) {
        return Math.abs((c >> 16 & 255) - (d >> 16 & 255)) + Math.abs((c >> 8 & 255) - (d >> 8 & 255)) + Math.abs((c & 255) - (d & 255));
    }

    private static int lift(int c, int part) {
        int r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255;
        return c & 0xFF000000 | r + (255 - r) / part << 16 | g + (255 - g) / part << 8 | b + (255 - b) / part;
    }

    private static int mix(int c, int tint) {
        return c & 0xFF000000 | ((c >> 16 & 255) + (tint >> 16 & 255)) / 2 << 16 | ((c >> 8 & 255) + (tint >> 8 & 255)) / 2 << 8 | ((c & 255) + (tint & 255)) / 2;
    }

    private static BufferedImage image(String base64) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
    }

    /** The image field the app sends URL-encoded a second time (bodyPoseUrl, bodySegUrl). */
    private static String urlDecoded(Req req) throws Exception {
        return URLDecoder.decode(req.param("image"), "UTF-8");
    }

    private static byte[] png(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String base64(BufferedImage image) throws Exception {
        return Base64.getEncoder().encodeToString(png(image));
    }
}
