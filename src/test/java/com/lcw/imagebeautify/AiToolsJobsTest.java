/*
 * Runs the app's AI photo tools end to end under Robolectric with native graphics. Each test
 * starts an activity with an intent that names a generated JPEG, lets the StandInServer answer the
 * network calls, and checks screens, dialogs, toasts, saved files or started intents. Setup before
 * every test resets the shared server, installs TestMediaStore and signs in a user with an open
 * id, so each tool passes its account gate unless a test replaces that user. route switches a tool
 * between its release and debug paths, and server.on overrides one endpoint to force a failure or
 * a fixed answer.
 */
package com.lcw.imagebeautify;

import static com.lcw.imagebeautify.AccountSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.imagebeautify.activity.Image2WordActivity;
import com.lcw.imagebeautify.activity.ImageEffectActivity;
import com.lcw.imagebeautify.activity.ImageEffectPreActivity;
import com.lcw.imagebeautify.activity.ImageKnowActivity;
import com.lcw.imagebeautify.activity.ImageMarkerActivity;
import com.lcw.imagebeautify.activity.ImageOcrActivity;
import com.lcw.imagebeautify.activity.ImageOcrResultActivity;
import com.lcw.imagebeautify.activity.MainActivity;
import com.lcw.imagebeautify.activity.OpenVipActivity;
import com.lcw.imagebeautify.activity.RecordActivity;
import com.lcw.imagebeautify.activity.TextTranslateActivity;
import com.lcw.imagebeautify.activity.UserActivity;
import com.lcw.imagebeautify.entity.HomeAiHeaderEntity;
import com.lcw.imagebeautify.entity.LoginEntity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import app.config.SavePathPrefs;
import app.config.SettingsPrefs;
import app.config.UserSession;
import app.util.CacheDirUtil;
import backend.Await;
import backend.Sessions;
import backend.StandInServer;
import top.tordedor.foundation.utils.GsonUtil;

/** Issue 8's AI photo tools, each from its start in the app, against the stand-in backend, on pictures the tests make. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiToolsJobsTest {
    /**
     * One instance serves the whole class, fetched once through StandInServer.shared(); state
     * between tests is cleared by reset() in the per-test setup, not by making a new server.
     */
    private static StandInServer server;

    @BeforeClass
    public static void standIn() {
        server = StandInServer.shared();
    }

    /**
     * Order matters here: the server is reset before signIn(String) adds an account, so the new
     * user lands in freshly cleared state, and privacy acceptance is stored before any test starts
     * an activity.
     */
    @Before
    public void signIn() {
        server.reset();
        TestMediaStore.install();
        SettingsPrefs.setPrivacyAccepted(true);
        signIn("wx-h6");
    }

    /** A signed-in user; openId non-null: WeChat bound (the account jobs' bind), which passes the tools' gate. */
    private static void signIn(String openId) {
        Sessions sessions = server.area(Sessions.class);
        Sessions.User user = sessions.add("h6-" + openId + "@test.cn", "pw123456");
        user.wechatOpenId = openId;
        // The login data is wrapped in the app's reply envelope (code 200, empty message),
        // serialised with the server's Gson and parsed back into LoginEntity, so UserSession
        // stores exactly the shape a real login reply would give.
        UserSession.saveLoginInfo(GsonUtil.gsonToBean(StandInServer.GSON.toJson(
                Map.of("code", 200, "message", "", "data", sessions.loginData(user))), LoginEntity.class));
    }

    /** The config the app loads saying which route (release "0" or "debug") a tool takes. */
    private static void route(String key, String value) {
        // Builds a one-entry params JSON by concatenation with no escaping, so key and value must
        // not contain quotes; route("PARAMS_AI_OCR_TYPE", "debug") yields
        // {"code":200,"data":[{"key":"PARAMS_AI_OCR_TYPE","value":"debug"}]}.
        SettingsPrefs.setParams("{\"code\":200,\"data\":[{\"key\":\"" + key + "\",\"value\":\"" + value + "\"}]}");
    }

    /** A red block over a blue band on white, as a JPEG file. */
    private static String picture(String path) throws Exception {
        // The picture is 240×180. The red block spans x 40–200, y 20–70, and the blue band spans x
        // 20–160, y 110–140. Every probe point the tests use falls inside one of these areas:
        // (120,45) is red, (90,125) is blue, and (5,5) and (120,100) are white.
        Bitmap bitmap = Bitmap.createBitmap(240, 180, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(220, 30, 30));
        canvas.drawRect(40, 20, 200, 70, paint);
        paint.setColor(Color.rgb(30, 40, 200));
        canvas.drawRect(20, 110, 160, 140, paint);
        File file = new File(path);
        // Creates missing parent folders so a target such as AppConstants.tempImagePath can be
        // written before the app has made its folder.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 is lossy, so stored colours drift a little from the drawn ones;
            // for that reason the tests compare channels against thresholds, never exact values.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getAbsolutePath();
    }

    private static String picture() throws Exception {
        // The nanoTime suffix gives each call its own cache file, so a test that opens two
        // screens, such as the one calling know() twice, never overwrites the first picture.
        return picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "h6-" + System.nanoTime() + ".jpg").getPath());
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // The component is set from type, so callers pass an intent carrying only extras. setup()
        // takes the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static Dialog dialog() {
        // Returns the most recently shown dialog in the test, which is null until a dialog
        // appears; the waits below check for null before using it.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the toast shows, then tells whether the loading dialog is still open. */
    private static boolean loadingAfterToast(String text) {
        // Waits on the toast first, then idles the main looper so work posted after the toast
        // (such as dismissing a dialog) has run. The result describes the latest dialog, which is
        // the loading dialog only if no other dialog opened after it.
        Await.until(() -> text.equals(toast()));
        AppStart.idle();
        return dialog().isShowing();
    }

    private static ImageKnowActivity know(String type) throws Exception {
        return start(ImageKnowActivity.class, new Intent().putExtra("IMAGE_PATH", picture()).putExtra("TYPE", type));
    }

    /** The text recognition screen on a new picture, once the picture is laid out. */
    private static ImageOcrActivity ocr() throws Exception {
        ImageOcrActivity ocr = start(ImageOcrActivity.class, new Intent().putExtra("IMAGE_PATH", picture()));
        View image = ocr.findViewById(R.id.iv_ocr_image);
        // Waits until the activity has set an explicit width on the image view and layout has
        // applied that width, because later touch coordinates are scaled from the final width.
        Await.until(() -> image.getLayoutParams().width > 0 && image.getWidth() == image.getLayoutParams().width);
        return ocr;
    }

    /** The newest picture in the image save folder. */
    private static Bitmap lastSaved() {
        // The folder must exist and hold at least one file: listFiles gives null for a missing
        // folder, and files[0] fails on an empty array.
        File[] files = new File(SavePathPrefs.getSaveImagePath()).listFiles();
        File last = files[0];
        // Using >= lets a later-listed file win a timestamp tie, so among files saved in the same
        // instant the last one listed is decoded.
        for (File f : files) last = f.lastModified() >= last.lastModified() ? f : last;
        return BitmapFactory.decodeFile(last.getPath());
    }

    /** Saves the shown result through the menu; the back-home dialog names the saved file, "review" opens the history. */
    private static Intent saveAndReview(Activity activity) {
        File folder = new File(SavePathPrefs.getSaveImagePath());
        // Counts files before saving so the wait below ends only once a new file appears; a folder
        // that does not exist yet counts as zero.
        int before = folder.exists() ? folder.list().length : 0;
        shadowOf(activity).clickMenuItem(R.id.action_save);
        Await.until(() -> folder.list() != null && folder.list().length > before);
        // The save is treated as finished only when the dialog's tip text contains the folder
        // path, which is how this dialog reports where the file went.
        Await.until(() -> dialog() != null && dialog().isShowing() && text(dialog(), R.id.txt_dialog_tip).contains(folder.getPath()));
        dialog().findViewById(R.id.btn_selectPositive).performClick();
        // getNextStartedActivity consumes the recorded intent; it is returned so the caller can
        // start the history screen from it.
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), history.getComponent().getClassName());
        return history;
    }

    private static int shownPixel(View imageView, float x, float y) {
        // The coordinates are truncated and index the displayed bitmap directly, so callers scale
        // picture coordinates to the bitmap's size themselves, as the OCR tests do with their
        // scale factor.
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap().getPixel((int) x, (int) y);
    }

    private static ImageEffectActivity effect(String type) throws Exception {
        // TITLE and TYPE receive the same string, so the screen's title shows the type key.
        return start(ImageEffectActivity.class, new Intent().putExtra("TITLE", type).putExtra("TYPE", type).putExtra("IMAGE_PATH", picture()));
    }

    private static void awaitComparison(Activity activity) {
        // The comparison view only becomes visible after a result has been shown, so its
        // visibility serves as the signal that the effect finished.
        Await.until(() -> activity.findViewById(R.id.smv_effect_view).isShown());
    }

    @Test
    public void effectFromHomeCardThroughCameraShowsComparesAndSaves() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.settle();
        RecyclerView cards = main.findViewById(R.id.rv_list_ai);
        List<?> data = ((BaseQuickAdapter<?, ?>) cards.getAdapter()).getData();
        // If no card matches, position stays -1; if several match, the last match wins.
        int position = -1;
        for (int i = 0; i < data.size(); i++) {
            HomeAiHeaderEntity item = (HomeAiHeaderEntity) data.get(i);
            if (!item.isHeader && "TYPE_IMAGE_POWER_COLOR".equals(item.t.type)) position = i;
        }
        cards.scrollToPosition(position);
        // After scrolling, the list is measured and laid out at its current size so the row at
        // position is bound; without that layout pass, findViewHolderForAdapterPosition could
        // return null.
        cards.measure(View.MeasureSpec.makeMeasureSpec(cards.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(cards.getHeight(), View.MeasureSpec.EXACTLY));
        cards.layout(cards.getLeft(), cards.getTop(), cards.getRight(), cards.getBottom());
        cards.findViewHolderForAdapterPosition(position).itemView.performClick();
        Activity pre = AppStart.next();
        assertTrue(pre instanceof ImageEffectPreActivity);

        // the camera app takes the photo into the file the app named
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        pre.findViewById(R.id.tv_image_camera).performClick();
        Intent camera = shadowOf(pre).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The picture is written into the file the app named for the capture, acting as the photo
        // the camera would have taken, before the result is delivered.
        picture(AppConstants.tempImagePath);
        // RESULT_OK with no data intent is delivered to the screen, which then reads the file
        // written above.
        shadowOf(pre).receiveResult(camera, Activity.RESULT_OK, null);
        Activity effect = AppStart.next();
        assertTrue(effect instanceof ImageEffectActivity);

        awaitComparison(effect);
        Intent history = saveAndReview(effect);
        int red = lastSaved().getPixel(120, 45);   // the red block, colours strengthened by the stand-in
        assertTrue(Color.red(red) > 240 && Color.green(red) < 20);
        RecordActivity record = (RecordActivity) AppStart.start(history);
        // The photo list lives in the first page of the pager, found through the
        // "android:switcher:<pager id>:<position>" tag that fragment pager adapters give their
        // pages.
        RecyclerView images = record.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_media_content + ":0")
                .getView().findViewById(R.id.rv_photoWall);
        // Exactly one entry is expected, namely the image saved above, since reset() cleared the
        // state before the test.
        Await.until(() -> images.getAdapter().getItemCount() == 1);
    }

    @Test
    public void eachEnhancementThroughTheDebugRoute() throws Exception {
        route("PARAMS_AI_EFFECT_TYPE", "debug");
        // Each of the eight types opens a fresh activity on a fresh picture, all on the debug
        // route set above.
        for (String type : new String[]{"HD", "FOG", "REPAIR", "MOIRE", "NOISE", "COMPARE", "COLOR", "BIGGER"}) {
            awaitComparison(effect("TYPE_IMAGE_POWER_" + type));
        }
    }

    @Test
    public void oldPhotoSecondModelUsesTheRepairAddress() throws Exception {
        ImageEffectActivity activity = effect("TYPE_IMAGE_EFFECT_BLACK_AND_WHITE");
        // The model choice list appears in a dialog; child 1 of box_list is the second model,
        // which goes to the repair endpoint.
        Await.until(() -> dialog() != null && dialog().findViewById(R.id.box_list) != null);
        ((ViewGroup) dialog().findViewById(R.id.box_list)).getChildAt(1).performClick();
        awaitComparison(activity);
        saveAndReview(activity);
        int white = lastSaved().getPixel(5, 5);   // white coloured warm by the vivid model
        assertTrue(Color.red(white) > Color.blue(white) + 60);
    }

    @Test
    public void faceEffectChosenInItsDialog() throws Exception {
        route("PARAMS_AI_EFFECT_TYPE", "debug");
        ImageEffectActivity activity = effect("TYPE_IMAGE_EFFECT_PEOPLE_FACE");
        Dialog sheet = dialog();
        ((RadioButton) sheet.findViewById(R.id.rb_style_3)).setChecked(true);   // TO_FEMALE: a pink tint
        sheet.findViewById(R.id.tv_effect_ok).performClick();
        awaitComparison(activity);
        saveAndReview(activity);
        // (90,125) lies inside the blue band, whose drawn red channel is 30; a red value above 80
        // shows that the tint was applied.
        int blue = lastSaved().getPixel(90, 125);
        assertTrue(Color.red(blue) > 80);
    }

    @Test
    public void styleTransferChosenInItsOptions() throws Exception {
        route("PARAMS_AI_EFFECT_TYPE", "debug");
        ImageEffectActivity activity = effect("TYPE_IMAGE_EFFECT_STYLE_TRANS");
        ((RadioButton) dialog().findViewById(R.id.rb_style_9)).setChecked(true);
        dialog().findViewById(R.id.tv_effect_ok).performClick();
        awaitComparison(activity);
    }

    @Test
    public void cancelInTheStyleDialogClosesTheScreen() throws Exception {
        ImageEffectActivity activity = effect("TYPE_IMAGE_EFFECT_PEOPLE_ANIME");
        // Cancelling the style choice is expected to finish the effect screen outright, with no
        // result shown.
        dialog().findViewById(R.id.tv_effect_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void effectPreviewWithoutTypeCloses() {
        // The intent carries no TYPE extra; the idle lets the screen's close run before the check.
        Activity pre = start(ImageEffectPreActivity.class, new Intent());
        AppStart.idle();
        assertTrue(pre.isFinishing());
    }

    @Test
    public void failedEffectOffersVipToNonVip() throws Exception {
        // The repair endpoint answers 500, and picking the second model below routes the job to
        // that endpoint.
        server.on("/api/ai/effect/repair", req -> StandInServer.Reply.code(500, "服务繁忙", null));
        ImageEffectActivity activity = effect("TYPE_IMAGE_EFFECT_BLACK_AND_WHITE");
        Await.until(() -> dialog() != null && dialog().findViewById(R.id.box_list) != null);
        ((ViewGroup) dialog().findViewById(R.id.box_list)).getChildAt(1).performClick();
        Await.until(() -> dialog().findViewById(R.id.txt_dialog_tip) != null
                && activity.getString(R.string.toast_image_effect_pro_tip).equals(text(dialog(), R.id.txt_dialog_tip)));
        dialog().findViewById(R.id.btn_selectPositive).performClick();
        assertEquals(OpenVipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Both effects are checked: the VIP screen is opened and the effect screen is finishing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void animeStyleThroughUploadAndTheResultAddress() throws Exception {
        ImageEffectActivity activity = effect("TYPE_IMAGE_EFFECT_PEOPLE_ANIME");
        // The dialog is confirmed with its default selection.
        dialog().findViewById(R.id.tv_effect_ok).performClick();
        awaitComparison(activity);
    }

    @Test
    public void faceSmileOnTheDevice() throws Exception {
        ImageEffectActivity activity = effect("TYPE_IMAGE_EFFECT_FACE_SMILE");
        awaitComparison(activity);
        saveAndReview(activity);
        int white = lastSaved().getPixel(120, 100);   // white below the middle, warmed by the smile
        assertTrue(Color.blue(white) < Color.red(white) - 20);
    }

    @Test
    public void toolsWantBoundWechat() throws Exception {
        // The stored login is cleared and replaced by an account without an open id, so the tool's
        // gate shows the bind prompt.
        UserSession.clearLoginInfo();
        signIn(null);
        ImageKnowActivity activity = start(ImageKnowActivity.class, new Intent()
                .putExtra("IMAGE_PATH", picture()).putExtra("TYPE", "TYPE_IMAGE_KNOW_PLANT"));
        // Idling lets the gate's dialog appear before its text is read.
        AppStart.idle();
        assertEquals(activity.getString(R.string.dialog_bind_wechat_get_test_tip), text(dialog(), R.id.txt_dialog_tip));
        dialog().findViewById(R.id.btn_selectPositive).performClick();
        assertEquals(UserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recognitionHeadlineRowsAndEncyclopediaLink() throws Exception {
        ImageKnowActivity activity = start(ImageKnowActivity.class, new Intent()
                .putExtra("IMAGE_PATH", picture()).putExtra("TYPE", "TYPE_IMAGE_KNOW_PLANT"));
        TextView name = activity.findViewById(R.id.tv_know_name);
        Await.until(() -> name.getText().length() > 0);
        assertEquals("白色植物", name.getText().toString());   // white covers most of the picture
        RecyclerView rows = activity.findViewById(R.id.rv_list_know);
        // The reply is expected to yield three rows.
        assertEquals(3, rows.getAdapter().getItemCount());
        // The list is measured 480 wide and at most 800 tall, then laid out, so its rows exist as
        // children and getChildAt can reach them.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 480, rows.getMeasuredHeight());
        // The second row opens a VIEW intent at the server's /baike address with the recognised
        // word appended.
        rows.getChildAt(1).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().startsWith(server.url("/baike?word=")));
    }

    @Test
    public void textRecognitionSelectionResultAndTranslation() throws Exception {
        ImageOcrActivity activity = start(ImageOcrActivity.class, new Intent().putExtra("IMAGE_PATH", picture()));
        View image = activity.findViewById(R.id.iv_ocr_image);
        Await.until(() -> image.getLayoutParams().width > 0 && image.getWidth() == image.getLayoutParams().width);
        TextView submit = activity.findViewById(R.id.tv_ocr_submit);
        submit.performClick();
        // The submit button's label changing marks recognition as done; the same wait is used in
        // the other OCR tests.
        Await.until(() -> "查看文字".equals(submit.getText().toString()));
        // tap the second line (the blue band) to select it
        float scale = image.getWidth() / 240f;
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 90 * scale, 125 * scale, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 90 * scale, 125 * scale, 0));
        submit.performClick();
        ImageOcrResultActivity result = (ImageOcrResultActivity) AppStart.next();
        TextView content = result.findViewById(R.id.et_ocr_content);
        // Only the second line is expected: its text, the two dimensions and one trailing newline.
        assertTrue(content.getText().toString(), content.getText().toString().matches("第2行：蓝色文字，\\d+×\\d+\n"));
        // The remove button toggles: the first click strips the newline, and the second click puts
        // it back at the end.
        result.findViewById(R.id.tv_ocr_remove).performClick();
        assertTrue(!content.getText().toString().contains("\n"));
        result.findViewById(R.id.tv_ocr_remove).performClick();
        assertTrue(content.getText().toString().endsWith("\n"));
        result.findViewById(R.id.tv_ocr_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the current content, as edited above, on the clipboard as the first item.
        assertEquals(content.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        result.findViewById(R.id.tv_ocr_translate).performClick();
        assertTrue(AppStart.next() instanceof TextTranslateActivity);
    }

    @Test
    public void recognitionThroughTheDebugRoute() throws Exception {
        route("PARAMS_AI_KNOW_TYPE", "debug");
        ImageKnowActivity activity = start(ImageKnowActivity.class, new Intent()
                .putExtra("IMAGE_PATH", picture()).putExtra("TYPE", "TYPE_IMAGE_KNOW_FOOD"));
        TextView name = activity.findViewById(R.id.tv_know_name);
        Await.until(() -> name.getText().length() > 0);
        assertEquals("白色菜品", name.getText().toString());
        RecyclerView rows = activity.findViewById(R.id.rv_list_know);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 480, rows.getMeasuredHeight());
        // The first row's type label on the debug route starts with the calorie label.
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.tv_know_item_type)).getText().toString().startsWith("热量"));
    }

    @Test
    public void dishScoreIsItsProbability() throws Exception {
        // a dish as recognition answers it: no score, its calorie and its probability
        server.on("/api/ai/know", req -> StandInServer.Reply.ok(StandInServer.GSON.toJson(Map.of("result",
                List.of(Map.of("name", "红烧肉", "has_calorie", true, "calorie", "426", "probability", "0.85"))))));
        ImageKnowActivity activity = know("TYPE_IMAGE_KNOW_FOOD");
        RecyclerView rows = activity.findViewById(R.id.rv_list_know);
        Await.until(() -> rows.getAdapter().getItemCount() == 1);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 480, rows.getMeasuredHeight());
        // A probability of "0.85" must be shown as a score of 85.0 formatted through
        // ai_know_score.
        assertEquals(String.format(activity.getString(R.string.ai_know_score), 85.0),
                ((TextView) rows.getChildAt(0).findViewById(R.id.tv_know_item_score)).getText().toString());
    }

    @Test
    public void debugErrorReplyFallsBackOnlineOrCloses() throws Exception {
        route("PARAMS_AI_KNOW_TYPE", "debug");
        // Error 102 on the debug route must not end the job; the wait below expects the same
        // result reached after an upload.
        server.on("/api/ai/debug/know", req -> StandInServer.Reply.json(Map.of("errno", 102, "msg", "Open api daily request limit reached")));
        TextView name = know("TYPE_IMAGE_KNOW_FOOD").findViewById(R.id.tv_know_name);
        Await.until(() -> "白色菜品".equals(name.getText().toString()) && !dialog().isShowing());   // recognised after an upload
        String reply = "{\"errno\":17,\"msg\":\"Open api qps request limit reached\"}";
        // Error 17 is sent as raw bytes, and the toast must repeat the whole reply body with the
        // loading dialog closed.
        server.on("/api/ai/debug/know", req -> StandInServer.Reply.bytes("application/json", reply.getBytes("UTF-8")));
        know("TYPE_IMAGE_KNOW_FOOD");
        assertFalse(loadingAfterToast(reply));
        route("PARAMS_AI_OCR_TYPE", "debug");
        // The OCR debug route given error 102 must still finish recognition, as the label wait
        // shows.
        server.on("/api/ai/debug/ocr", req -> StandInServer.Reply.json(Map.of("errno", 102, "msg", "Open api daily request limit reached")));
        TextView submit = ocr().findViewById(R.id.tv_ocr_submit);
        submit.performClick();
        Await.until(() -> "查看文字".equals(submit.getText().toString()));
    }

    @Test
    public void failedUploadClosesTheLoadingDialog() throws Exception {
        // The upload token request fails, so both recognition and text recognition hit the upload
        // error.
        server.on("/api/upload/token", req -> StandInServer.Reply.code(500, "服务繁忙", null));
        String error = RuntimeEnvironment.getApplication().getString(R.string.toast_upload_image_error);
        know("TYPE_IMAGE_KNOW_PLANT");
        assertFalse(loadingAfterToast(error));
        ImageOcrActivity ocr = ocr();
        // The earlier toast has the same text, so it is cleared; otherwise the second wait would
        // match it at once.
        ShadowToast.reset();
        ocr.findViewById(R.id.tv_ocr_submit).performClick();
        assertFalse(loadingAfterToast(error));
    }

    @Test
    public void textRecognitionOfAnUnreadablePictureCloses() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "h6-text.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds text, not image bytes, so decoding fails and the screen closes with
            // toast_open_error.
            out.write("not a picture".getBytes("UTF-8"));
        }
        ImageOcrActivity activity = start(ImageOcrActivity.class, new Intent().putExtra("IMAGE_PATH", file.getPath()));
        Await.until(activity::isFinishing);
        assertEquals(activity.getString(R.string.toast_open_error), toast());
    }

    @Test
    public void textRecognitionThroughTheDebugRouteSelectsAllOrNone() throws Exception {
        route("PARAMS_AI_OCR_TYPE", "debug");
        ImageOcrActivity activity = start(ImageOcrActivity.class, new Intent().putExtra("IMAGE_PATH", picture()));
        View image = activity.findViewById(R.id.iv_ocr_image);
        Await.until(() -> image.getLayoutParams().width > 0 && image.getWidth() == image.getLayoutParams().width);
        TextView submit = activity.findViewById(R.id.tv_ocr_submit);
        submit.performClick();
        Await.until(() -> "查看文字".equals(submit.getText().toString()));
        float scale = image.getWidth() / 240f;
        activity.findViewById(R.id.tv_ocr_cancel).performClick();   // none selected: select all, boxes filled blue
        // At (120,45) the drawn red block has a green channel of 30, so green rising above 60
        // shows that a fill was drawn over it.
        assertTrue(Color.green(shownPixel(image, 120 * scale, 45 * scale)) > 60);
        activity.findViewById(R.id.tv_ocr_cancel).performClick();   // some selected: select none
        assertTrue(Color.green(shownPixel(image, 120 * scale, 45 * scale)) < 50);
        submit.performClick();
        ImageOcrResultActivity result = (ImageOcrResultActivity) AppStart.next();
        String text = ((TextView) result.findViewById(R.id.et_ocr_content)).getText().toString();
        // With nothing selected, submit sends both lines in order.
        assertTrue(text, text.matches("第1行：红色文字，\\d+×\\d+\n第2行：蓝色文字，\\d+×\\d+\n"));
    }

    @Test
    public void translationIntoTheChosenLanguage() {
        TextTranslateActivity activity = start(TextTranslateActivity.class, new Intent().putExtra("EXPORT_WORD", "你好\n世界"));
        activity.findViewById(R.id.tv_translate_to).performClick();
        RecyclerView languages = dialog().findViewById(R.id.rv_main_imageFolders);
        languages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        languages.layout(0, 0, 480, languages.getMeasuredHeight());
        // Child 5 of the language list is the language checked just below.
        languages.getChildAt(5).performClick();   // 日语
        assertEquals("日语", ((TextView) activity.findViewById(R.id.tv_translate_to)).getText().toString());
        activity.findViewById(R.id.tv_translate_commit).performClick();
        TextView target = activity.findViewById(R.id.et_translate_dst);
        Await.until(() -> target.getText().length() > 0);
        // Each source line becomes one output line with a language prefix and its own newline.
        assertEquals("[jp] 你好\n[jp] 世界\n", target.getText().toString());
    }

    @Test
    public void imageToWordsListsLinesAndCopiesOne() throws Exception {
        Image2WordActivity activity = start(Image2WordActivity.class, new Intent().putExtra("IMAGE_PATH", picture()));
        RecyclerView lines = activity.findViewById(R.id.rv_list_word);
        Await.until(() -> lines.getAdapter().getItemCount() > 0);
        lines.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        lines.layout(0, 0, 480, lines.getMeasuredHeight());
        TextView first = (TextView) lines.getChildAt(0);
        // The first line includes the picture's size, 240×180.
        assertTrue(first.getText().toString().contains("240×180"));
        first.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(first.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void imageEditorRotatesAndSaves() throws Exception {
        CacheDirUtil.init();   // the save folders, made when the app starts (MainActivity)
        File saved = new File(SavePathPrefs.getSaveImagePath(), "h6-edit.jpeg");
        ImageMarkerActivity activity = start(ImageMarkerActivity.class, new Intent()
                .putExtra("FILE_PATH", picture()).putExtra("IMAGE_SAVE_PATH", saved.getPath()));
        ViewGroup content = activity.findViewById(android.R.id.content);
        Await.until(() -> content.getChildCount() > 0);
        // The editing view is the first child of the activity's root layout.
        View picture = ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        activity.onModeClick(editor.EditMode.DOODLE);
        activity.onColorChanged(Color.GREEN);
        long now = SystemClock.uptimeMillis();
        // The green stroke runs along y 90 from x 10 to 200 in view coordinates, in the white gap
        // between the red block (ending at y 70) and the blue band (starting at y 110) if the view
        // is not scaled.
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 90, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200, 90, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 90, 0));
        activity.onModeClick(editor.EditMode.CLIP);
        activity.onRotateClipClick();   // rotate
        activity.onDoneClipClick();   // done clipping
        activity.onDoneClick();   // save
        Await.until(() -> saved.exists() && dialog() != null && text(dialog(), R.id.txt_dialog_tip).contains(saved.getPath()));
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
        // The rotation swaps the sides: the 240×180 picture is saved 180 wide and 240 tall.
        assertEquals(180, bitmap.getWidth());
        assertEquals(240, bitmap.getHeight());
        boolean green = false;
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 180; x++) {
                int c = bitmap.getPixel(x, y);
                // Strong green with low red and blue matches neither white, the red block nor the
                // blue band, so only the drawn stroke can satisfy this test.
                green |= Color.green(c) > 200 && Color.red(c) < 60 && Color.blue(c) < 60;
            }
        }
        assertTrue(green);   // the drawn line, turned with the picture
    }
}
