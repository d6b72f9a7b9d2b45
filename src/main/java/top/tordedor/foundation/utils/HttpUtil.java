/*
 * Wraps OkGo to send GET and POST requests, either asynchronously with a callback or synchronously
 * with a blocking return. Every method first checks the URL against the accepted scheme prefixes
 * and builds a request tagged with that URL. The asynchronous methods also call isWifiProxy first
 * and drop the request when it reports a proxy. Their results go either to StringCallBack, which
 * gets only the body or an error message, or to BaseHttpCallBack, which also gets the status code.
 * The synchronous methods return the body text or the raw response, and null when nothing could be
 * fetched.
 */
package top.tordedor.foundation.utils;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import top.tordedor.foundation.base.ShowCommonDialogEvent;
import top.tordedor.foundation.listener.BaseHttpCallBack;
import top.tordedor.foundation.listener.StringCallBack;

public class HttpUtil {
    /**
     * Shown in place of the exception text when a failed response reports code -1.
     */
    private static final String NETWORK_ERROR = "糟糕，好像没网络！";
    private static final String[] acceptableSchemes = new String[]{"http:", "https:"};

    /**
     * @param url              网络请求路径.
     * @description GET同步阻塞请求
     */
    public Response doGetSync(String url) {
        // Returns OkHttp's raw response, whose body the caller must close. The result is null when
        // the URL has no accepted scheme or when execute throws IOException. Unlike the
        // asynchronous methods, this makes no proxy check, and it blocks the calling thread.
        for (String supportScheme : acceptableSchemes) {
            if (url.startsWith(supportScheme)) {
                // Tagging with the URL lets a pending request be cancelled through OkGo's
                // tag-based cancellation by passing the same string.
                GetRequest<String> getRequest = OkGo.<String>get(url).tag(url);
                try {
                    return getRequest.execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    /**
     * @param url              网络请求路径.
     * @param callback         网络请求回调接口.
     * @description GET请求
     */
    public void doGet(String url, final com.lzy.okgo.callback.StringCallback callback) {
        // When a proxy is detected the method returns without invoking the callback at all, so a
        // caller waiting for success or failure gets neither.
        if (isWifiProxy()) {
            return;
        }
        for (String supportScheme : acceptableSchemes) {
            if (url.startsWith(supportScheme)) {
                GetRequest<String> getRequest = OkGo.<String>get(url).tag(url);
                // The OkGo callback is passed straight through, so its own hooks apply unchanged.
                getRequest.execute(callback);
            }
        }
    }

    /**
     * @param url              网络请求路径.
     * @param stringCallBack   网络请求回调接口.
     * @description GET请求
     */
    public void doGet(String url, final StringCallBack stringCallBack) {
        if (isWifiProxy()) {
            return;
        }
        for (String supportScheme : acceptableSchemes) {
            if (url.startsWith(supportScheme)) {
                GetRequest<String> getRequest = OkGo.<String>get(url).tag(url);
                getRequest.execute(new StringCallback() {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        // The base class's error handling runs before the message is mapped for
                        // the caller.
                        super.onError(response);
                        String errorInfo = response.getException().getMessage();
                        // OkGo reports -1 when no HTTP status was received, as when the connection
                        // fails; that case becomes NETWORK_ERROR. An HTTP error such as 500 keeps
                        // the exception's own message.
                        if (response.code() == -1) {
                            errorInfo = HttpUtil.NETWORK_ERROR;
                        }
                        stringCallBack.onFailed(errorInfo);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        // Only the body string reaches the caller, and the status code is dropped.
                        stringCallBack.onSuccess(response.body());
                    }
                });
            }
        }
    }

    /**
     * @param url              网络请求路径.
     * @param baseHttpCallBack 网络请求回调接口-底层服务专用.
     * @description GET请求
     */
    public void doGet(String url, final BaseHttpCallBack baseHttpCallBack) {
        if (isWifiProxy()) {
            return;
        }
        for (String supportScheme : acceptableSchemes) {
            if (url.startsWith(supportScheme)) {
                GetRequest<String> getRequest = OkGo.<String>get(url).tag(url);
                getRequest.execute(new StringCallback() {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        // The raw code is passed through, so -1 reaches BaseHttpCallBack unchanged
                        // rather than being replaced by NETWORK_ERROR.
                        baseHttpCallBack.onFailed(response.code(), response.getException().getMessage());
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        // The status code travels with the body, so the caller can tell, for
                        // example, 200 from 204.
                        baseHttpCallBack.onSuccess(response.code(), response.body());
                    }
                });
            }
        }
    }

    /**
     * @param url              网络请求路径.
     * @param headers          HTTP请求头.
     * @param baseHttpCallBack 网络请求回调接口-底层服务专用.
     * @description GET请求
     */
    public void doGet(String url, Map<String, String> headers, final BaseHttpCallBack baseHttpCallBack) {
        if (isWifiProxy()) {
            return;
        }
        for (String supportScheme : acceptableSchemes) {
            if (url.startsWith(supportScheme)) {
                GetRequest<String> getRequest = OkGo.<String>get(url).tag(url);
                // Each map entry becomes one header. An empty map adds none, and a null map throws
                // NullPointerException before any request is sent.
                Set<String> keys = headers.keySet();
                for (String key : keys) {
                    getRequest.headers(key, headers.get(key));
                }
                getRequest.execute(new StringCallback() {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        baseHttpCallBack.onFailed(response.code(), response.getException().getMessage());
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        baseHttpCallBack.onSuccess(response.code(), response.body());
                    }
                });
            }
        }
    }

    /**
     * @param url            网络请求路径.
     * @param stringCallBack 网络请求回调接口.
     * @description POST请求
     */
    public void doPost(String url, final StringCallBack stringCallBack) {
        // Same proxy check and error mapping as the StringCallBack GET, but sends a POST with no
        // parameters.
        if (isWifiProxy()) {
            return;
        }
        for (String supportScheme : acceptableSchemes) {
            if (url.startsWith(supportScheme)) {
                PostRequest<String> postRequest = OkGo.<String>post(url).tag(url);
                postRequest.execute(new StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        stringCallBack.onSuccess(response.body());
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        String errorInfo = response.getException().getMessage();
                        if (response.code() == -1) {
                            errorInfo = HttpUtil.NETWORK_ERROR;
                        }
                        stringCallBack.onFailed(errorInfo);
                    }
                });
            }
        }
    }

    /**
     * @param url            网络请求路径.
     * @param params         网络请求参数.
     * @param stringCallBack 网络请求回调接口.
     * @description POST请求
     */
    public void doPost(String url, Map<String, String> params, final StringCallBack stringCallBack) {
        if (isWifiProxy()) {
            return;
        }
        for (String supportScheme : acceptableSchemes) {
            if (url.startsWith(supportScheme)) {
                PostRequest<String> postRequest = OkGo.<String>post(url).tag(url);
                // params(Map) adds each entry as a form parameter to the POST body.
                postRequest = postRequest.params(params);
                postRequest.execute(new StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        stringCallBack.onSuccess(response.body());
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        String errorInfo = response.getException().getMessage();
                        if (response.code() == -1) {
                            errorInfo = HttpUtil.NETWORK_ERROR;
                        }
                        stringCallBack.onFailed(errorInfo);
                    }
                });
            }
        }
    }

    /**
     * @param url 网络请求路径.
     * @param headers HTTP请求头.
     * @description GET请求方法 同步阻塞 最好在子线程使用
     */
    public String doSyncGet(String url, Map<String, String> headers) {
        // Blocks until the whole body is read and returns it as text. Null results from an
        // unaccepted scheme, a null body or an IOException, whose trace is printed and then
        // swallowed. Headers are applied as in the asynchronous variant, and no proxy check is
        // made.
        for (String supportScheme : acceptableSchemes) {
            if (url.startsWith(supportScheme)) {
                try {
                    okhttp3.ResponseBody response;
                    GetRequest<String> getRequest = OkGo.<String>get(url).tag(url);
                    Set<String> keys = headers.keySet();
                    for (String key : keys) {
                        getRequest.headers(key, headers.get(key));
                    }
                    response = getRequest.execute().body();
                    if (response != null) {
                        // string() reads the entire body into memory and closes it, so it can be
                        // called only once per response.
                        return response.string();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * @param url 网络请求路径.
     * @description GET请求方法 同步阻塞 最好在子线程使用
     */
    public String doSyncGet(String url) {
        // Same as the header variant above, without any extra headers.
        for (String supportScheme : acceptableSchemes) {
            if (url.startsWith(supportScheme)) {
                try {
                    okhttp3.ResponseBody response;
                    GetRequest<String> getRequest = OkGo.<String>get(url).tag(url);
                    response = getRequest.execute().body();
                    if (response != null) {
                        return response.string();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * @param url    网络请求路径.
     * @param params 网络请求参数.
     * @description POST请求方法 同步阻塞 最好在子线程使用
     */
    public String doSyncPost(String url, Map<String, String> params) {
        // Blocking form-encoded POST. Null comes back on an unaccepted scheme, a null body or an
        // IOException.
        for (String supportScheme : acceptableSchemes) {
            if (url.startsWith(supportScheme)) {
                try {
                    okhttp3.ResponseBody response;
                    PostRequest<String> postRequest = OkGo.<String>post(url).tag(url);
                    postRequest = postRequest.params(params);
                    response = postRequest.execute().body();
                    if (response != null) {
                        return response.string();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * @param url    网络请求路径.
     * @param params json格式的请求参数.
     * @description POST请求方法 同步阻塞 最好在子线程使用
     */
    public String doSyncPost4Json(String url, String params) {
        for (String supportScheme : acceptableSchemes) {
            if (url.startsWith(supportScheme)) {
                try {
                    okhttp3.ResponseBody response;
                    PostRequest<String> postRequest = OkGo.<String>post(url).tag(url);
                    // upJson sends the string as the raw request body with a JSON content type
                    // instead of form fields, and the string is not validated here.
                    postRequest = postRequest.upJson(params);
                    response = postRequest.execute().body();
                    if (response != null) {
                        return response.string();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * @description POST请求方法 同步阻塞 最好在子线程使用
     */
    public String doSyncPost(String url) {
        // Blocking POST with no parameters. It returns null in the same cases as the other
        // synchronous methods.
        for (String supportScheme : acceptableSchemes) {
            if (url.startsWith(supportScheme)) {
                try {
                    okhttp3.ResponseBody response;
                    PostRequest<String> postRequest = OkGo.<String>post(url).tag(url);
                    response = postRequest.execute().body();
                    if (response != null) {
                        return response.string();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * @param url    网络请求路径.
     * @param params json格式的请求参数.
     * @description POST请求方法 同步阻塞 最好在子线程使用
     */
    public String doSyncPost(String url, String params) {
        // Builds the same request as doSyncPost4Json: the string is sent as a JSON body, not as
        // form fields.
        for (String supportScheme : acceptableSchemes) {
            if (url.startsWith(supportScheme)) {
                try {
                    okhttp3.ResponseBody response;
                    PostRequest<String> postRequest = OkGo.<String>post(url).tag(url);
                    postRequest = postRequest.upJson(params);
                    response = postRequest.execute().body();
                    if (response != null) {
                        return response.string();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    /**
     * @param url    网络请求路径.
     * @param headers    HTTP请求头.
     * @param params 网络请求参数.
     * @description POST请求方法 同步阻塞 最好在子线程使用
     */
    public String doSyncPost(String url, Map<String, String> headers,Map<String, String> params) {
        for (String supportScheme : acceptableSchemes) {
            if (url.startsWith(supportScheme)) {
                try {
                    okhttp3.ResponseBody response;
                    PostRequest<String> postRequest = OkGo.<String>post(url).tag(url);
                    // Headers are set before the form parameters are added, and both maps must be
                    // non-null.
                    Set<String> keys = headers.keySet();
                    for (String key : keys) {
                        postRequest.headers(key, headers.get(key));
                    }
                    postRequest = postRequest.params(params);
                    response = postRequest.execute().body();
                    if (response != null) {
                        return response.string();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static boolean isWifiProxy() {
        // OkGo must already be initialised, because the package name is read from its context.
        if (!OkGo.getInstance().getContext().getPackageName().contains("daodaopic")) {
            return false;
        }
        String proxyAddress = System.getProperty("http.proxyHost");
        String portStr = System.getProperty("http.proxyPort");
        int proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        boolean isWifiProxy = (!TextUtils.isEmpty(proxyAddress)) && (proxyPort != -1);
        // Every positive check posts a new dialog event on the default EventBus, so repeated calls
        // post the prompt repeatedly.
        if (isWifiProxy) {
            EventBus.getDefault().post(new ShowCommonDialogEvent("提示", "请不要使用网络代理访问软件", false, true, false));
        }
        return isWifiProxy;
    }
}
