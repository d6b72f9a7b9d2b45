package com.lcw.imagebeautify;

/**
 * All fields are mutable statics. The ones built from URL are concatenated once, when the class
 * loads.
 */
public class ApiUrls {
    /**
     * This address is plain http and is not built from URL. The system property ib.noteUrl points it
     * elsewhere (the stand-in backend).
     */
    public static String noteUrl = System.getProperty("ib.noteUrl", "http://notes.example/ed/note.php");
    /**
     * URL must stay declared above every field that uses it, because a static initializer cannot
     * refer forward to it by simple name. It has no trailing slash, so each path appended to it
     * starts with "/". Reassigning it later would not change the URLs already derived from it.
     * The system property ib.apiUrl points it at another server (the stand-in backend).
     */
    private static String URL = System.getProperty("ib.apiUrl", "https://api.example");
    //云控
    public static String paramsUrl = URL + "/api/params";
    //云控
    public static String apkParamsUrl = URL + "/api/params/apk";
    //意见反馈
    public static String feedBackUrl = URL + "/api/feedBack";
    //常见问题
    public static String questionUrl = URL + "/question";
    //常见问题1
    public static String faqUrl1 = "https://support.qq.com/products/PRODUCT_ID/faqs/159262";
    //常见问题2
    public static String faqUrl2 = "https://support.qq.com/products/PRODUCT_ID/faqs/138242";
    //常见问题3
    public static String faqUrl3 = "https://support.qq.com/products/PRODUCT_ID/faqs/140750";
    //用户反馈
    public static String productUrl = "https://support.qq.com/product/PRODUCT_ID";
    //用户协议
    public static String agreementUrl = URL + "/agreement";
    //隐私协议
    public static String privacyUrl = URL + "/privacy";
    //关注公众号文章
    public static String wechatArticleUrl = "https://mp.weixin.qq.com/s/ARTICLE_ID";


    //获取微信授权Url
    public static String wechatAuthorizeUrl = URL + "/api/login/getWechatAuthorize";
    //微信登录
    public static String loginByWechatUrl = URL + "/api/login/loginByWechat";
    //绑定微信
    public static String bindWechatUrl = URL + "/api/login/bindWechat";
    //登录或注册
    public static String regOrLoginUrl = URL + "/api/login/regOrLogin";
    //注册
    public static String regUrl = URL + "/api/login/reg";
    //修改密码
    public static String changePwdUrl = URL + "/api/login/changePwd";
    //登录校验
    public static String checkLoginUrl = URL + "/api/login/check";
    //绑定用户
    public static String bindUrl = URL + "/api/login/bind";
    //发送邮件
    public static String sendMailUrl = URL + "/api/login/sendMail";
    //重置密码
    public static String forgetPwdUrl = URL + "/api/login/forgetPwd";
    //注销账户
    public static String delAccountUrl = URL + "/api/login/delAccount";


    //获取授权信息
    public static String authorizeProUrl = URL + "/api/authorize/pro";

    //ai-ocr
    public static String aiOcrUrl = URL + "/api/ai/ocr";
    //ai-ocr-debug
    public static String aiOcrDebugUrl = URL + "/api/ai/ocr/debug";
    //ai-know
    public static String aiKnowUrl = URL + "/api/ai/know";
    //ai-know-debug
    public static String aiKnowDebugUrl = URL + "/api/ai/know/debug";
    //ai-修图
    public static String aiEffectUrl = URL + "/api/ai/effect";
    //ai-修图-debug
    public static String aiEffectDebugUrl = URL + "/api/ai/effect/debug";
    //人像识别
    public static String bodyPoseUrl = URL + "/api/ai/body/pose";
    //人像分割
    public static String bodySegUrl = URL + "/api/ai/body/seg";
    //AI文本翻译
    public static String textTranslateUrl = URL + "/api/ai/text/translate";
    //智能美体
    public static String bodyBeautifyUrl = URL + "/api/ai/body/beautify";
    //人像动漫
    public static String bodyEmojiUrl = URL + "/api/ai/body/emoji";
    //AI发型
    public static String hairStyleUrl = URL + "/api/ai/body/hair/style";
    //人像二次元
    public static String bodyCartoonUrl = URL + "/api/ai/body/cartoon";
    //图片修复
    public static String effectRepairUrl = URL + "/api/ai/effect/repair";
    //3D特效
    public static String effect3dUrl = URL + "/api/ai/effect/3d";
    //AI图片转文字
    public static String image2WordUrl = URL + "/api/ai/effect/image2word";
    //AI手部分割
    public static String handSegUrl = URL + "/api/ai/effect/image/seg/hand";
    //AI发色染色支持列表
    public static String hairDyeingListUrl = URL + "/api/ai/effect/image/hair/dyeing/list";
    //AI助手
    public static String aiChatUrl = URL + "/api/ai/chat";


    //上传图片空间域名
    public static String qiniuImageHost = System.getProperty("ib.imageHost", "http://images.example/");
    //上传图片的服务器（host:port），未设置时由七牛SDK自己选择；系统属性 ib.qiniuUpHost
    public static String qiniuUpHost = System.getProperty("ib.qiniuUpHost");
    //获取七牛Token
    public static String uploadTokenUrl = URL + "/api/upload/token";
    //修改dpi
    public static String changeDpiUrl = URL + "/api/upload/change/dpi";


    //用户信息
    public static String userInfoUrl = URL + "/api/user/info";
    //商品列表
    public static String goodsListUrl = URL + "/api/goods/list";
    //支付宝下单
    public static String alipayOrderUrl = URL + "/api/pay/order/alipay";
    //微信下单
    public static String wechatOrderUrl = URL + "/api/pay/order/wechat";
}
