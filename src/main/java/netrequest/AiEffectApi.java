package netrequest;

import android.graphics.Bitmap;
import android.text.TextUtils;

import app.config.ResponseChecker;
import app.config.SignedUrlBuilder;

import com.lcw.imagebeautify.ApiUrls;
import com.lcw.imagebeautify.entity.BaiDuAiDebugEntity;
import com.lcw.imagebeautify.entity.BodyPoseDebugResponseEntity;
import com.lcw.imagebeautify.entity.BodySegDebugResponseEntity;
import com.lcw.imagebeautify.entity.StringEntity;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;

/**
 * AI 特效相关 API 封装类
 * 包括：
 * - 人体姿态识别
 * - 人体分割
 */
public class AiEffectApi {

    /**
     * 通用 AI 特效请求方法
     * 先获取调试信息（请求 URL、Headers 和 Form Data），再发起特效处理请求。
     *
     * @param effectType 特效类型，如 "TYPE_IMAGE_EFFECT_BODY_POSE"
     * @param bitmap 待处理的图像位图对象，会转换为 Base64 编码后发送
     * @return 处理结果字符串，失败时返回 null
     */
    private String requestEffect(String effectType, Bitmap bitmap) {
        // Two requests. The first asks the server for the URL, headers and form fields for this
        // effect type. The second sends them, with the image, to that URL. Returns null if the
        // first answer does not parse or carries no request (no data, headers or form fields).
        Map<String, String> map = new HashMap<>();
        map.put("effectType", effectType);
        HttpUtil httpUtil = new HttpUtil();
        // 获取调试信息（包含请求 URL、Headers 和 Form Data）
        String str = httpUtil.doSyncPost(SignedUrlBuilder.buildSignedUrl(ApiUrls.aiEffectDebugUrl), map);
        str = ResponseChecker.checkResponse(str);

        BaiDuAiDebugEntity effectEntity = GsonUtil.gsonToBean(str, BaiDuAiDebugEntity.class);
        if (effectEntity != null && effectEntity.getData() != null && effectEntity.getData().getHeaders() != null
                && effectEntity.getData().getFormData() != null) {
            Map<String, String> headers = new HashMap<>();
            Map<String, String> formData = new HashMap<>();

            // 转换 Headers 格式
            for (int i = 0; i < effectEntity.getData().getHeaders().size(); i++) {
                // Entries go into a HashMap, so a repeated key keeps the last value.
                headers.put(effectEntity.getData().getHeaders().get(i).getKey(), effectEntity.getData().getHeaders().get(i).getValue());
            }

            // 转换 Form Data 格式，image 字段追加图像的 Base64 编码
            for (int i = 0; i < effectEntity.getData().getFormData().size(); i++) {
                if ("image".equals(effectEntity.getData().getFormData().get(i).getKey())) {
                    // The server's image value is a prefix, and the bitmap's Base64 is appended
                    // after it. If no image field comes back, no image is sent.
                    formData.put("image", effectEntity.getData().getFormData().get(i).getValue() + BitmapUtil.bitmap2Base64(bitmap));
                } else {
                    formData.put(effectEntity.getData().getFormData().get(i).getKey(), effectEntity.getData().getFormData().get(i).getValue());
                }
            }
            // 发起特效处理请求
            return httpUtil.doSyncPost(effectEntity.getData().getRequestUrl(), headers, formData);
        }
        return null;
    }

    /**
     * 同步获取人体姿态识别结果
     *
     * @param bitmap 待识别的人体图像位图
     * @return 第一个人体的姿态信息，识别失败时返回 null
     */
    public BodyPoseDebugResponseEntity.DataBean.PersonInfoBean getBodyPose(Bitmap bitmap) {
        // Only errno 0 with a non-empty person list counts. Only the first person is returned.
        String str = requestEffect("TYPE_IMAGE_EFFECT_BODY_POSE", bitmap);
        if (!TextUtils.isEmpty(str)) {
            BodyPoseDebugResponseEntity entity = GsonUtil.gsonToBean(str, BodyPoseDebugResponseEntity.class);
            if (entity != null && entity.getErrno() == 0 && entity.getData() != null && entity.getData().getPerson_info() != null && !entity.getData().getPerson_info().isEmpty()) {
                return entity.getData().getPerson_info().get(0);
            }
        }
        return null;
    }

    /**
     * 通过服务端接口获取人体姿态识别结果
     *
     * @param bitmap 待识别的人体图像位图
     * @return 第一个人体的姿态信息，识别失败时返回 null
     */
    public BodyPoseDebugResponseEntity.DataBean.PersonInfoBean detectBodyPose(Bitmap bitmap) {
        // Any exception, including encoding or parse errors, ends in null instead of reaching the
        // caller.
        try {
            HttpUtil httpUtil = new HttpUtil();
            Map<String, String> map = new HashMap<>();
            // Base64 编码后再进行 URL 编码
            map.put("image", URLEncoder.encode(BitmapUtil.bitmap2Base64(bitmap), "UTF-8"));
            // 调用接口获取人体姿态识别结果
            String str = httpUtil.doSyncPost(SignedUrlBuilder.buildSignedUrl(ApiUrls.bodyPoseUrl), map);
            str = ResponseChecker.checkResponse(str);

            // The answer carries a JSON string in data, so it is parsed twice: first the envelope,
            // then that string as DataBean.
            StringEntity stringEntity = GsonUtil.gsonToBean(str, StringEntity.class);
            if (stringEntity != null) {
                str = stringEntity.getData();
                BodyPoseDebugResponseEntity.DataBean data = GsonUtil.gsonToBean(str, BodyPoseDebugResponseEntity.DataBean.class);
                if (data != null && data.getPerson_num() > 0 && data.getPerson_info() != null) {
                    return data.getPerson_info().get(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 同步获取人体分割结果
     *
     * @param bitmap 包含人物的原始图像位图
     * @return 人体分割后的前景位图，处理失败时返回 null
     */
    public Bitmap segmentBody(Bitmap bitmap) {
        // No errno check here; a non-null foreground string alone means success.
        String str = requestEffect("TYPE_IMAGE_EFFECT_BODY_SEG", bitmap);
        if (!TextUtils.isEmpty(str)) {
            BodySegDebugResponseEntity entity = GsonUtil.gsonToBean(str, BodySegDebugResponseEntity.class);
            if (entity != null && entity.getData() != null && entity.getData().getForeground() != null) {
                return BitmapUtil.string2Bitmap(entity.getData().getForeground());
            }
        }
        return null;
    }

    /**
     * 通过服务端接口获取人体分割结果
     *
     * @param bitmap 包含人物的原始图像位图
     * @return 人体分割后的前景位图，处理失败时返回 null
     */
    public Bitmap segmentBodyRemote(Bitmap bitmap) {
        // Any exception returns null, as in detectBodyPose.
        try {
            HttpUtil httpUtil = new HttpUtil();
            Map<String, String> map = new HashMap<>();
            // Base64 编码后再进行 URL 编码
            map.put("image", URLEncoder.encode(BitmapUtil.bitmap2Base64(bitmap), "UTF-8"));
            // 调用接口获取人体分割结果
            String str = httpUtil.doSyncPost(SignedUrlBuilder.buildSignedUrl(ApiUrls.bodySegUrl), map);
            str = ResponseChecker.checkResponse(str);

            StringEntity stringEntity = GsonUtil.gsonToBean(str, StringEntity.class);
            if (null != stringEntity) {
                str = stringEntity.getData();
                BodySegDebugResponseEntity.DataBean dataBean = GsonUtil.gsonToBean(str, BodySegDebugResponseEntity.DataBean.class);
                if (null != dataBean && null != dataBean.getForeground()) {
                    return BitmapUtil.string2Bitmap(dataBean.getForeground());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
