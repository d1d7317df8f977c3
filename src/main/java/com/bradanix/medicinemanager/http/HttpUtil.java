/*
 * Wraps one shared OkHttpClient in an enum singleton and exposes the app's server calls as named
 * methods that build a URL or JSON body and delegate to private helpers. Asynchronous helpers
 * enqueue the call and deliver the result to the caller's Callback on an OkHttp worker thread.
 * Synchronous ones block the calling thread and return the Response, or null when offline. Every
 * request carries the stored token and a Model header with device info, both read at call time,
 * and the connectivity check uses the main activity's context.
 */
package com.bradanix.medicinemanager.http;

import android.content.Context;
import android.graphics.Bitmap;

import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bradanix.medicinemanager.MainActivity;
import com.bradanix.medicinemanager.exception.CrashHandler;
import com.bradanix.medicinemanager.http.constants.HttpUrl;
import com.bradanix.medicinemanager.util.BitmapUtil;
import com.bradanix.medicinemanager.util.DevicesUtil;
import com.bradanix.medicinemanager.util.FileUtil;
import com.bradanix.medicinemanager.util.NetworkUtil;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The single enum constant makes the client and media type exist once per process.
 */
public enum HttpUtil {
    /**
     * 枚举单例
     */
    INSTANCE;

    private final OkHttpClient okHttpClient;
    private final MediaType mediaType;

    HttpUtil() {
        okHttpClient = new OkHttpClient.Builder().build();
        //设置http json方式交换数据
        mediaType = MediaType.Companion.parse("application/json;charset=utf-8");
    }

    /**
     * 名称模糊查询
     *
     * @param name     名称
     * @param page     分页
     * @param type     类型
     * @param external 拓展字段
     * @param callback 回调
     */
    public void drugDataSearchByName(String name, int page, int type, boolean external, Callback callback) {
        // Parameters follow the constant directly with no '?' added here, and the name is
        // concatenated unescaped; for example page 2, external true, name "abc", type 1 appends
        // "page=2&external=true&searchKey=abc&searchType=1".
        String url = HttpUrl.SEARCH_MEDICINE_NAME
                + "page=" + page
                + "&external=" + external
                + "&searchKey=" + name
                + "&searchType=" + type;
        httpGet(url, callback);
    }

    /**
     * 上传错误日志
     *
     * @param msg      错误信息
     * @param callback 回调
     */
    public void uploadErrorLog(String msg, Callback callback) {
        // msg becomes the JSON request body as-is, so the caller must pass JSON text.
        httpPost(HttpUrl.UPLOAD_ERROR_LOG, msg, callback);
    }

    public void getVipList(Callback callback) {
        httpGet(HttpUrl.GET_VIP_LIST, callback);
    }

    public void getVipResult(String id, Callback callback) {
        // The id is appended unescaped as the only query parameter.
        httpGet(HttpUrl.GET_VIP_RESULT + "?id=" + id, callback);
    }

    public void wechatBuy(String params, Callback callback) {
        httpPost(HttpUrl.WECHAT_BUY, params, callback);
    }


    /**
     * 名称模糊查询(同步)
     *
     * @param name     名称
     * @param page     分页
     * @param type     类型
     * @param external 拓展字段
     */
    public Response drugDataSyncSearchByName(String name, int page, int type, boolean external) throws IOException {
        String url = HttpUrl.SEARCH_MEDICINE_NAME
                + "page=" + page
                + "&external=" + external
                + "&searchKey=" + name
                + "&searchType=" + type;
        // Builds the same URL as the async search but blocks; the caller owns the returned
        // Response and must close it, and must handle null when offline.
        return httpSyncGet(url);
    }


    /**
     * 获取web端的版本号
     *
     * @return 版本号
     */
    public Response getWebVersion() throws IOException {
        return httpSyncGet(HttpUrl.GET_VERSION);
    }

    public Response getCurrentUser() throws IOException {
        return httpSyncGet(HttpUrl.GET_CURRENT_USER);
    }

    public Response getRemainingDetails(String id) throws IOException {
        // The id is appended directly to the path constant.
        return httpSyncGet(HttpUrl.REMAINING_DETAILS + id);
    }

    /**
     * 同步下载
     *
     * @return 下载响应，无网络时为null
     */
    public Response syncDownload(String url) throws IOException {
        // Takes any absolute URL; the request still carries the token and Model headers.
        return httpSyncGet(url);
    }

    /**
     * Blocks while downloading, so it must run off the main thread. A null or empty url does
     * nothing.
     */
    public void saveHead(Context context, String url) {
        //同步获取服务器文件
        if (url != null && !url.isEmpty()) {
            Response response = null;
            try {
                response = httpSyncGet(url);
                //得到的数据就是服务端返回的文件。
                if (response != null && response.code() == 200) {
                    // bytes() reads the whole body and closes it. requireNonNull throws
                    // NullPointerException, which the IOException handler below does not catch.
                    Bitmap bitmap = BitmapUtil.INSTANCE.byteToBitmap(Objects.requireNonNull(response.body()).bytes());
                    // Scales to exactly 48x48 with filtering, ignoring the source aspect ratio.
                    bitmap = Bitmap.createScaledBitmap(bitmap, 48, 48, true);
                    FileUtil.saveImage(context, bitmap);
                } else if (response != null) {
                    // Non-200 responses are closed here without reading the body.
                    response.close();
                }
            } catch (IOException e) {
                // Network or read failures are stored through CrashHandler and are not rethrown.
                CrashHandler.saveErrorLog(e);
            }
        }
    }

    private void httpGet(String url, Callback callback) {
        // When offline only a toast is shown, and the callback never fires, so the caller gets
        // neither onFailure nor onResponse.
        if (NetworkUtil.isNetworkConnected(MainActivity.getMainActivity())) {
            Request request;
            request = new Request.Builder().addHeader("token", SPStaticUtils.getString("token"))
                    .addHeader("Model", DevicesUtil.getDeviceInfo(MainActivity.getMainActivity())).get().url(url).build();
            okHttpClient.newCall(request).enqueue(callback);
        } else {
            ToastUtils.showShort("网络异常");
        }
    }

    private Response httpSyncGet(String url) throws IOException {
        if (NetworkUtil.isNetworkConnected(MainActivity.getMainActivity())) {
            Request request;
            request = new Request.Builder().addHeader("token", SPStaticUtils.getString("token"))
                    .addHeader("Model", DevicesUtil.getDeviceInfo(MainActivity.getMainActivity())).get().url(url).build();
            // execute() blocks until the response headers arrive; the caller must close the
            // result.
            return okHttpClient.newCall(request).execute();
        } else {
            ToastUtils.showShort("网络异常");
        }
        // Reached only when offline; callers must null-check.
        return null;
    }

    private Response httpSyncPost(String url, String json) throws IOException {
        if (NetworkUtil.isNetworkConnected(MainActivity.getMainActivity())) {
            //创建okhttp请求对象
            RequestBody body = RequestBody.Companion.create(json, mediaType);
            Request request = new Request.Builder()
                    .addHeader("token", SPStaticUtils.getString("token"))
                    .addHeader("Model", DevicesUtil.getDeviceInfo(MainActivity.getMainActivity()))
                    .post(body).url(url).build();
            //同步执行请求
            return okHttpClient.newCall(request).execute();
        } else {
            ToastUtils.showShort("网络异常");
        }
        return null;
    }

    private void httpPost(String url, String json, Callback callback) {
        if (NetworkUtil.isNetworkConnected(MainActivity.getMainActivity())) {
            //创建okhttp请求对象
            RequestBody body = RequestBody.Companion.create(json, mediaType);
            Request request = new Request.Builder()
                    .addHeader("token", SPStaticUtils.getString("token"))
                    .addHeader("Model", DevicesUtil.getDeviceInfo(MainActivity.getMainActivity()))
                    .post(body).url(url).build();
            //请求加入调度
            okHttpClient.newCall(request).enqueue(callback);
        } else {
            ToastUtils.showShort("网络异常");
        }
    }

    public void pushBind(String json, Callback callback) {
        httpPost(HttpUrl.PUSH_BIND, json, callback);
    }
}
