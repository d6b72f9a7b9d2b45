/*
 * Runs the AI picture tools under Robolectric with native graphics, so bitmaps are really drawn,
 * compressed and decoded. Each test makes a synthetic head-and-shoulders JPEG, goes through the
 * media picker the way the app does, and checks the pixels a screen shows, the files it saves and
 * the screen it starts next. signIn resets the shared server, installs TestMediaStore, adds a user
 * with a WeChat id, saves that user's session and prepares the cache and texture folders before
 * any screen opens. Activities are launched through launch(), which records each controller so
 * close() destroys it after the test.
 */
package com.lcw.imagebeautify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.lcw.imagebeautify.activity.*;
import com.lcw.imagebeautify.entity.LoginEntity;
import com.lcw.imagebeautify.view.sticker.StickerView;
import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.config.SavePathPrefs;
import app.config.SettingsPrefs;
import app.config.UserSession;
import app.util.CacheDirUtil;
import backend.Await;
import backend.CoreApi;
import backend.Sessions;
import backend.StandInServer;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.SPUtil;

/** Issue 9: cut-out, ID photo, portrait styles, hair, photo to video and AI image, each from its start, on a picture the test makes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiPortraitJobsTest {
    /**
     * Every controller launch() created in this test, kept so close() can take each one down.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * The server-side user; tests change its VIP fields or WeChat id and then call saveSession so
     * the app's stored session matches.
     */
    private Sessions.User user;
    /**
     * Absolute path of the white-background JPEG from picture(), used as the chosen photo in most
     * jobs.
     */
    private String photo;

    @BeforeClass
    public static void standIn() {
        StandInServer.shared();
    }

    @Before
    public void signIn() throws Exception {
        StandInServer.shared().reset();
        TestMediaStore.install();
        // The password is stored as given, without AccountApi.appHash, since these tests never
        // type it.
        user = StandInServer.shared().area(Sessions.class).add("h7@test.cn", "pw123456");
        user.wechatOpenId = "wx-h7";
        // The session is saved from the server's login data for this user, so the app starts
        // signed in as them.
        saveSession();
        SPUtil.put(RuntimeEnvironment.getApplication(), "SHOW_UPLOAD_IMAGE_TIP", false);
        CacheDirUtil.init(); // as MainActivity does at the app's start
        // Robolectric lists an asset folder's whole subtree (Android: its children), so the texture groups' folders are made here
        for (String group : RuntimeEnvironment.getApplication().getAssets().list("texture")) {
            // Each listed entry such as group/file has its group folder as parent, so mkdirs
            // creates that folder under the texture dir with any missing parents.
            new File(CacheDirUtil.getTextureDir(), group).getParentFile().mkdirs();
        }
        // A new temp file per test, so one test's saved outputs cannot stand in for another's
        // input.
        photo = picture();
    }

    @After
    public void close() {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
    }

    // job 1: cut-out (person), colour, texture and own-photo backgrounds, save the composite, then the history
    @Test
    public void cutOutWithNewBackground() throws Exception {
        ImageSegPreActivity pre = launch(ImageSegPreActivity.class, null);
        pre.findViewById(R.id.rb_style_2).performClick();
        pre.findViewById(R.id.tv_image_picker).performClick();
        // Style 2 selects the person cut-out; pick() checks the picker was started with the
        // matching type before choosing the photo.
        ImageSegActivity seg = (ImageSegActivity) pick(pre, "TYPE_IMAGE_EFFECT_IMAGE_SEG_PERSON", photo);
        StickerView stickers = seg.findViewById(R.id.sv_effect_view);
        // The cut-out arrives after the server answers; exactly one sticker in the bank means it
        // was placed.
        Await.until(() -> stickers.getBank().size() == 1);
        // The view is drawn 100 px lower in a bitmap 200 px taller, so the handle's y in view
        // coordinates plus 100 gives its pixel here.
        Bitmap shown = Bitmap.createBitmap(stickers.getWidth(), stickers.getHeight() + 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shown);
        canvas.translate(0, 100);   // room for handles past the view's edge
        stickers.draw(canvas);
        android.graphics.RectF delete = stickers.getBank().get(1).deleteRect;   // the selected sticker's delete handle
        // The pixel at the delete handle's centre must be this exact ARGB value, which shows the
        // handle is drawn.
        assertEquals(0xFFE63C3C, shown.getPixel((int) delete.centerX(), (int) delete.centerY() + 100));
        Bitmap cut = BitmapFactory.decodeByteArray(serverFile("ai/seg"), 0, serverFile("ai/seg").length);
        assertEquals(0, Color.alpha(cut.getPixel(2, 2)));
        // The cut-out stored under ai/seg is transparent at (2, 2) in the corner and opaque at
        // (120, 200), inside the body that picture() paints from x 50 to 190 and y 115 to 320.
        assertEquals(255, Color.alpha(cut.getPixel(120, 200)));

        ViewGroup colours = seg.findViewById(R.id.cg_colors);
        colours.getChildAt(2).performClick();
        // The third colour chip fills the background with Color.RED.
        assertEquals(Color.RED, background(seg).getPixel(1, 1));
        seg.findViewById(R.id.iv_border_color).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.box_list)).getChildAt(1).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_input)).setText("#00FF00");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_selectPositive).performClick();
        // The border-colour dialog's second item takes a hex value; #00FF00 gives Color.GREEN at
        // the same pixel.
        assertEquals(Color.GREEN, background(seg).getPixel(1, 1));
        RecyclerView textures = seg.findViewById(R.id.rv_texture_detail);
        // Texture thumbnails load after the screen opens, so the test waits for the first one
        // before tapping it.
        Await.until(() -> textures.getChildCount() > 0);
        textures.getChildAt(0).performClick();
        assertNotNull(background(seg));

        seg.findViewById(R.id.ll_add_custom_image).performClick();
        pick(seg, "TYPE_IMAGE_REPLACE", picture(Color.BLUE));
        int own = background(seg).getPixel(5, 5);
        // JPEG compression shifts the blue photo slightly, so the test allows blue above 240 and
        // red below 16 rather than an exact match.
        assertTrue(Color.blue(own) > 240 && Color.red(own) < 16);

        // Item 1 of the save list writes the composite; its file must decode to a bitmap with a
        // width.
        File saved = saveWith(seg, 1);
        assertTrue(BitmapFactory.decodeFile(saved.getPath()).getWidth() > 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_selectPositive).performClick();
        // OK on the dialog that names the saved file starts RecordActivity.
        started(seg, RecordActivity.class);
    }

    // job 2: draw round the object, the cut-out appears, reset, draw again and save the cut-out
    @Test
    public void manualCutOut() throws Exception {
        ImageSegPreActivity pre = launch(ImageSegPreActivity.class, null);
        pre.findViewById(R.id.rb_style_3).performClick();
        pre.findViewById(R.id.tv_image_picker).performClick();
        ImageSegHandActivity hand = (ImageSegHandActivity) pick(pre, "TYPE_IMAGE_EFFECT_IMAGE_SEG_HAND", photo);
        ImageView view = hand.findViewById(R.id.iv_effect_view);
        StickerView stickers = hand.findViewById(R.id.sv_effect_view);
        Await.until(() -> view.getDrawable() != null);
        // The outline runs inside the image, so the app can cut it out without any server round
        // trip.
        drawRound(view);
        Await.until(() -> stickers.getBank().size() == 1);
        // Once the cut-out sticker appears, the drawing image view is hidden.
        assertEquals(View.GONE, view.getVisibility());
        shadowOf(hand).clickMenuItem(R.id.action_reset);
        // The reset menu item removes the sticker, and drawing again yields a new one.
        assertEquals(0, stickers.getBank().size());
        drawRound(view);
        Await.until(() -> stickers.getBank().size() == 1);
        Bitmap cut = BitmapFactory.decodeFile(saveWith(hand, 0).getPath());
        // The saved cut-out is transparent at (0, 0), outside the outline, which starts at 15% of
        // the width and 5% of the height.
        assertEquals(0, Color.alpha(cut.getPixel(0, 0)));
    }

    // job 3: ID photo: the PC-exam size, pose, crop and cut-out, red background, beautify, the print sheet; saving needs VIP
    @Test
    public void idPhotoNeedsVipToSave() throws Exception {
        ImageBodySegActivity photoScreen = idPhoto();
        shadowOf(photoScreen).clickMenuItem(R.id.action_save);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.box_list)).getChildAt(0).performClick();
        // For a user without VIP, the first save choice starts OpenVipActivity instead of writing
        // a file.
        started(photoScreen, OpenVipActivity.class);
    }

    @Test
    public void idPhotoSavedByVipAt72And300Dpi() throws Exception {
        user.vip = true;
        // VIP end time is in seconds: now plus 30 × 24 × 3600 = 2,592,000 s, so the VIP is
        // current.
        user.vipEndTime = System.currentTimeMillis() / 1000 + 30 * 24 * 3600;
        saveSession();
        ImageBodySegActivity photoScreen = idPhoto();
        Bitmap single = BitmapFactory.decodeFile(saveWith(photoScreen, 0).getPath());
        // Choice 0 saves one photo at 144 × 192 px, the size the pre screen showed for style 5.
        assertEquals(144, single.getWidth());
        assertEquals(192, single.getHeight());
        File sheet = saveWith(photoScreen, 3);
        // Choice 3 saves the print sheet, 1800 px wide with a JFIF density of 300.
        assertEquals(1800, BitmapFactory.decodeFile(sheet.getPath()).getWidth());
        assertEquals(300, dpi(sheet));
    }

    @Test
    public void idPhotoByTheDebugRoute() throws Exception {
        // The params answer sets PARAMS_AI_EFFECT_TYPE to debug; the ID photo must still come out
        // 144 px wide.
        SettingsPrefs.setParams("{\"code\":200,\"data\":[{\"key\":\"PARAMS_AI_EFFECT_TYPE\",\"value\":\"debug\"}]}");
        Bitmap photo = shown(idPhoto().findViewById(R.id.iv_image_body_seg));
        assertEquals(144, photo.getWidth());
    }

    // job 4: portrait anime (4 styles), hairstyle (9), cartoon: choose a style, see the result, save
    @Test
    public void portraitStyles() throws Exception {
        // Each row pairs a picker type with a style button that screen offers.
        Object[][] screens = {{"TYPE_IMAGE_EFFECT_FACE_SMILE", R.id.ll_emoji_2}, {"TYPE_IMAGE_EFFECT_HAIR_STYLE", R.id.ll_hair_05},
                {"TYPE_IMAGE_EFFECT_JP_CARTOON", R.id.ll_emoji_1}};
        for (Object[] s : screens) {
            // With no screen passed, pick() opens a picker for the type directly, as the tool list
            // would.
            Activity screen = pick(null, (String) s[0], photo);
            ImageView result = screen.findViewById(R.id.iv_effect_view);
            Await.until(() -> shown(result) != null);
            Bitmap original = shown(result);
            screen.findViewById((int) s[1]).performClick();
            // A new bitmap object alone is not enough, so sameAs checks its pixels differ from the
            // photo shown first.
            Await.until(() -> shown(result) != null && shown(result) != original);
            assertTrue(!shown(result).sameAs(original));
            // Item -1 means the save opens no choice list.
            assertTrue(saveWith(screen, -1).length() > 0);
        }
    }

    @Test
    public void withoutVipOrWechatTheToolsAskToBindWechat() throws Exception {
        // Without a WeChat id, each tool's first dialog asks to bind one, and its OK starts
        // UserActivity.
        user.wechatOpenId = null;
        saveSession();
        for (String type : new String[]{"TYPE_IMAGE_EFFECT_HAIR_STYLE", "TYPE_IMAGE_EFFECT_FACE_REENACT"}) {
            Activity screen = pick(null, type, photo);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_selectPositive).performClick();
            started(screen, UserActivity.class);
        }
    }

    // job 5: hair colour: the colour list, the gate call, the tint; save
    @Test
    public void hairColour() throws Exception {
        Activity screen = pick(null, "TYPE_IMAGE_EFFECT_IMAGE_HAIR_DYEING", photo);
        ImageView result = screen.findViewById(R.id.iv_effect_view);
        Await.until(() -> shown(result) != null);
        Bitmap original = shown(result);
        screen.findViewById(R.id.ll_hair_red).performClick();
        // The tinted result replaces the shown bitmap once the server answers.
        Await.until(() -> shown(result) != null && shown(result) != original);
        assertTrue(saveWith(screen, -1).length() > 0);
    }

    // job 6: photo to video: face animation and 3D (style dialog, music mixed in), saved to the video folder
    @Test
    public void photoToVideo() throws Exception {
        for (String type : new String[]{"TYPE_IMAGE_EFFECT_FACE_REENACT", "TYPE_IMAGE_EFFECT_3D"}) {
            Activity screen = pick(null, type, photo);
            if (type.endsWith("3D")) {
                // The 3D tool first shows a style dialog; style 3 is chosen and confirmed before
                // the video is made.
                ShadowDialog.getLatestDialog().findViewById(R.id.rb_style_3).performClick();
                ShadowDialog.getLatestDialog().findViewById(R.id.tv_effect_ok).performClick();
            }
            VideoView video = screen.findViewById(R.id.vv_video_content);
            // The video view becomes visible once the clip is ready.
            Await.until(() -> video.getVisibility() == View.VISIBLE);
            File saved = saveWith(screen, -1);
            // The saved clip lies under the video save path and is over 1000 bytes long.
            assertTrue(saved.getPath().startsWith(SavePathPrefs.getSaveVideoPath()) && saved.length() > 1000);
        }
    }

    // job 7: AI image from a photo and a prompt
    @Test
    public void aiImageFromPhotoAndPrompt() throws Exception {
        Intent next = aiImage("a red coat, watercolor");
        // The prompt typed on the pre screen travels to the result screen in the intent extra.
        assertEquals("a red coat, watercolor", next.getStringExtra("AI_IMAGE_DESCRIBE"));
        Activity screen = launch(Image2VideoEffectActivity.class, next);
        ImageView result = screen.findViewById(R.id.iv_image_content);
        // The shown bitmap must match, pixel for pixel, the image the server stored under
        // ai/aiimage.
        Await.until(() -> serverFile("ai/aiimage") != null && shown(result) != null
                && shown(result).sameAs(BitmapFactory.decodeByteArray(serverFile("ai/aiimage"), 0, serverFile("ai/aiimage").length)));
        assertTrue(saveWith(screen, -1).length() > 0);
    }

    // a failed answer ends in the error dialog: face animation's error code, an AI image whose address does not load
    @Test
    public void failedVideoAndImageAnswersShowTheErrorDialog() throws Exception {
        StandInServer server = StandInServer.shared();
        // The effect route now answers with code 500 and an error message.
        server.on("/api/ai/effect", req -> StandInServer.Reply.code(500, "服务繁忙", null));
        Activity screen = pick(null, "TYPE_IMAGE_EFFECT_FACE_REENACT", photo);
        VideoView video = screen.findViewById(R.id.vv_video_content);
        // The wait ends on either outcome, so the assertion after it reports which one happened.
        Await.until(() -> video.getVisibility() == View.VISIBLE || errorShown(screen));
        assertTrue(errorShown(screen));

        // The effect route now answers OK with the address of a file the server does not hold, so
        // the image cannot load.
        server.on("/api/ai/effect", req -> StandInServer.Reply.ok(server.url("/files/ai/none.png")));
        Activity image = launch(Image2VideoEffectActivity.class, aiImage("a red coat"));
        Await.until(() -> errorShown(image));
    }

    // ---- helpers

    /** The AI image screen's intent, as its first screen starts it for the photo and a prompt. */
    private Intent aiImage(String prompt) throws Exception {
        // The pre screen is launched with the image-with-image type; its add-image button starts
        // the picker for that type.
        ImageAIPreActivity pre = launch(ImageAIPreActivity.class, new Intent(RuntimeEnvironment.getApplication(), ImageAIPreActivity.class)
                .putExtra("TYPE", "TYPE_IMAGE_EFFECT_AI_MAKE_IMAGE_WITH_IMAGE"));
        pre.findViewById(R.id.iv_ai_add_image).performClick();
        pick(pre, "TYPE_IMAGE_EFFECT_AI_MAKE_IMAGE_WITH_IMAGE", photo);
        ((TextView) pre.findViewById(R.id.et_ai_content)).setText(prompt);
        pre.findViewById(R.id.tv_ai_commit).performClick();
        // Submitting the prompt starts Image2VideoEffectActivity; the intent is returned so the
        // caller launches it.
        return started(pre, Image2VideoEffectActivity.class);
    }

    /** The error dialog (for a user without VIP: the VIP offer) is the latest dialog. */
    private static boolean errorShown(Activity screen) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Matches only a showing dialog whose message view holds the pro-tip text, so other
        // dialogs do not count.
        return d != null && d.isShowing() && d.findViewById(R.id.txt_dialog_tip) != null
                && screen.getString(R.string.toast_image_effect_pro_tip).equals(((TextView) d.findViewById(R.id.txt_dialog_tip)).getText().toString());
    }

    private ImageBodySegActivity idPhoto() throws Exception {
        ImageBodySegPreActivity pre = launch(ImageBodySegPreActivity.class, null);
        // Style 5 must show 144 × 192 px on the pre screen before the photo is picked.
        pre.findViewById(R.id.rb_style_5).performClick();
        assertEquals(pre.getString(R.string.body_seg_px, 144, 192), ((TextView) pre.findViewById(R.id.tv_body_seg_px_size)).getText().toString());
        pre.findViewById(R.id.tv_image_picker).performClick();
        ImageBodySegActivity screen = (ImageBodySegActivity) pick(pre, "TYPE_IMAGE_EFFECT_BODY_SEG", photo);
        ImageView sheet = screen.findViewById(R.id.iv_image_body_seg_multiple);
        // The print-sheet image is set once the server's cut-out arrives.
        Await.until(() -> sheet.getDrawable() != null);
        screen.findViewById(R.id.tv_body_seg_color_red).performClick();
        ((CheckBox) screen.findViewById(R.id.cb_body_seg_beautify)).setChecked(true);
        // Beautify brings up a dialog; the wait ends once it is no longer the showing one and the
        // box is still checked.
        Await.until(() -> ((CheckBox) screen.findViewById(R.id.cb_body_seg_beautify)).isChecked() && !ShadowDialog.getLatestDialog().isShowing());
        screen.findViewById(R.id.rb_type_body_seg_multiple).performClick();
        // Switching to the sheet view keeps the content frame visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_image_body_seg_content).getVisibility());
        return screen;
    }

    /** The picker the screen opened (or a new one for the type), the photo chosen and cropped: the screen the app goes to next. */
    private Activity pick(Activity from, String type, String path) throws Exception {
        // With a calling screen, its started picker intent is used; without one, an intent with
        // the type and an empty title is built.
        Intent pickerIntent = from != null ? started(from, MediaPickerActivity.class)
                : new Intent(RuntimeEnvironment.getApplication(), MediaPickerActivity.class).putExtra("TYPE", type).putExtra("TITLE", "");
        assertEquals(type, pickerIntent.getStringExtra("TYPE"));
        MediaPickerActivity picker = launch(MediaPickerActivity.class, pickerIntent);
        // The crop result is handed straight to the picker with the photo's URI under uCrop's
        // output extra, so no crop screen runs.
        picker.onActivityResult(69, Activity.RESULT_OK, new Intent().putExtra("com.yalantis.ucrop.OutputUri", Uri.fromFile(new File(path))));
        Await.until(() -> true);
        Intent next = shadowOf(picker).getNextStartedActivity();
        // Returns null when the picker starts nothing; otherwise the screen it asked for, created
        // and resumed.
        return next == null ? null : launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() creates, starts and resumes the activity before the test touches its views.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        Await.until(() -> true);
        return controller.get();
    }

    private static Intent started(Activity activity, Class<?> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Reads the next intent the activity asked to start and asserts it names the expected
        // class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Save from the menu (with the choice list's item, if any): the file the back-home dialog then names. */
    private static File saveWith(Activity screen, int item) {
        // The dialog before the save is kept so the wait below ends only on a new dialog that has
        // a message view.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(screen).clickMenuItem(R.id.action_save);
        if (item >= 0) {
            ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.box_list)).getChildAt(item).performClick();
        }
        Await.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_tip) != null);
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_tip)).getText().toString();
        // The path is everything from the first '/' in the message to its end; the file must
        // already hold bytes.
        File saved = new File(message.substring(message.indexOf('/')));
        assertTrue(saved.length() > 0);
        return saved;
    }

    private static void drawRound(View view) {
        float w = view.getWidth(), h = view.getHeight();
        // Points are fractions of the view's size, tracing a rectangle from 15% to 85% across and
        // 5% to 98% down, ending near the start at (15%, 10%).
        float[][] points = {{.15f, .05f}, {.85f, .05f}, {.85f, .98f}, {.15f, .98f}, {.15f, .1f}};
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // The first event presses, the last lifts and those between move, 10 ms apart, all
            // sharing one down time.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, points[i][0] * w, points[i][1] * h, 0));
        }
    }

    /** The bitmap an image view shows, or null while it shows none (or a transition). */
    private static Bitmap shown(ImageView view) {
        android.graphics.drawable.Drawable d = view.getDrawable();
        // Covers the two drawable kinds these screens use; any other drawable, or none, gives
        // null, which the waits treat as not shown yet.
        return d instanceof RoundedDrawable ? ((RoundedDrawable) d).getSourceBitmap()
                : d instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) d).getBitmap() : null;
    }

    private static Bitmap background(Activity screen) {
        // The background behind the cut-out is its own image view, read the same way as the
        // result.
        return shown(screen.findViewById(R.id.iv_effect_view_bg));
    }

    private static byte[] serverFile(String prefix) {
        // Returns the first stored file, in the map's iteration order, whose key starts with the
        // prefix, or null if none does.
        for (Map.Entry<String, byte[]> e : StandInServer.shared().area(CoreApi.class).files.entrySet()) {
            if (e.getKey().startsWith(prefix)) {
                return e.getValue();
            }
        }
        return null;
    }

    /** The JFIF density of a JPEG file. */
    private static int dpi(File jpeg) throws Exception {
        byte[] b = java.nio.file.Files.readAllBytes(jpeg.toPath());
        // In a JPEG with the JFIF APP0 segment right after the start marker, bytes 14 and 15 hold
        // the big-endian X density; 0x01 then 0x2C gives 300.
        return (b[14] & 0xff) << 8 | (b[15] & 0xff);
    }

    private void saveSession() {
        Sessions sessions = StandInServer.shared().area(Sessions.class);
        // Builds a login answer with code 200 and the server's login data for the user, so the
        // app's session matches the user's current fields.
        UserSession.saveLoginInfo(GsonUtil.gsonToBean(StandInServer.GSON.toJson(Map.of("code", 200, "message", "", "data", sessions.loginData(user))), LoginEntity.class));
    }

    private static String picture() throws Exception {
        return picture(Color.WHITE);
    }

    /** A head and shoulders on a plain background, as a JPEG file. */
    private static String picture(int background) throws Exception {
        // A 240 × 320 picture: a head block from (90, 40) to (150, 110) with a dark band over its
        // top 20 px, and a body from (50, 115) down to the bottom edge.
        Bitmap bitmap = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(background);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(230, 180, 150));
        canvas.drawRect(90, 40, 150, 110, paint);
        paint.setColor(Color.rgb(40, 40, 40));
        canvas.drawRect(90, 40, 150, 60, paint);
        paint.setColor(Color.rgb(200, 40, 60));
        canvas.drawRect(50, 115, 190, 320, paint);
        File file = File.createTempFile("h7-photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 keeps colours close to those painted, which the blue-background check
            // depends on.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getAbsolutePath();
    }
}
