/*
 * Sends the card's requests to the server through one static OkHttpClient, using a Context stored
 * by setContext. These cover reminder lists, clock-in and cancel, drink records, slogans with
 * their linked allusion, and images. Each request carries the stored token and a Model header
 * holding the device info object, tagged with the card name and serialized to JSON. Nothing is
 * sent, and no callback fires, until setContext has stored a non-null context and the network is
 * up. getImage and getAllusion chain two requests, starting the second from inside the first's
 * response callback, and report through the app's own callback interfaces.
 */
package com.bradanix.medicinemanager.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.blankj.utilcode.util.SPStaticUtils;
import com.bradanix.medicinemanager.Const;
import com.bradanix.medicinemanager.bean.AllusionBean;
import com.bradanix.medicinemanager.bean.ResponseBean;
import com.bradanix.medicinemanager.bean.SloganBean;
import com.bradanix.medicinemanager.http.constants.HttpUrl;
import com.bradanix.medicinemanager.interfaces.AllusionCallBack;
import com.bradanix.medicinemanager.interfaces.ImageCallBack;
import com.bradanix.medicinemanager.util.DevicesUtil;
import com.bradanix.medicinemanager.util.GsonUtil;
import com.bradanix.medicinemanager.util.NetworkUtil;
import com.bradanix.medicinemanager.util.StorageBitmapUtil;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetHttpUtil {

    /**
     * Holds the application context, never an activity; null disables every request in this class.
     */
    public static Context mContext;

    public static void setContext(Context context) {
        // Passing null clears the context, which makes httpGet and httpPost skip sending.
        WidgetHttpUtil.mContext = context == null ? null : context.getApplicationContext();
    }

    /**
     * Shared by all calls here and separate from HttpUtil's client.
     */
    private static final OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
    private static final MediaType mediaType = MediaType.Companion.parse("application/json;charset=utf-8");

    public static void HttpGetRemindList(String clockDate, Callback callback, String cardName) {
        // Rewrites accepted date shapes to zero-padded yyyy-MM-dd before the date is concatenated
        // into the query.
        clockDate = normalizeClockDate(clockDate);
        String url = HttpUrl.GET_REMIND_LIST
                + "?clockDate=" + clockDate;
        httpGet(url, callback, cardName);
    }

    /**
     * Returns "" for null and the trimmed text for blank input. Otherwise it tries each pattern in
     * order and formats the first successful parse as yyyy-MM-dd. If nothing parses, the trimmed
     * original is returned unchanged.
     */
    private static String normalizeClockDate(String clockDate) {
        if (clockDate == null) {
            return "";
        }
        String trimmed = clockDate.trim();
        if (trimmed.isEmpty()) {
            return trimmed;
        }
        // For parsing, the count of pattern letters does not fix the digit count, so the first
        // pattern already accepts single-digit months and days with dashes. The slash patterns
        // cover the '/' separator.
        String[] patterns = new String[]{"yyyy-MM-dd", "yyyy-M-d", "yyyy/MM/dd", "yyyy/M/d"};
        SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        out.setLenient(false);
        for (String pattern : patterns) {
            SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.US);
            // Non-lenient parsing rejects out-of-range fields such as month 13, so that input
            // falls through every pattern and is returned as typed.
            in.setLenient(false);
            try {
                // parse(String) stops at the first character it cannot use, so trailing text such
                // as a time is dropped rather than rejected.
                Date d = in.parse(trimmed);
                if (d != null) {
                    return out.format(d);
                }
            } catch (ParseException ignored) {
            }
        }
        return trimmed;
    }

    private static void httpGet(String url, Callback callback, String cardName) {
        // When the context is unset or the device is offline, this only logs, and the callback is
        // never invoked.
        if (mContext != null && NetworkUtil.isNetworkConnected(mContext)) {
            Request request = new Request.Builder()
                    .header("token", SPStaticUtils.getString("token"))
                    .addHeader("Model", GsonUtil.toJson(DevicesUtil.getDeviceInfoObj(mContext).setCardName(cardName)))
                    .get().url(url).build();
            okHttpClient.newCall(request).enqueue(callback);
        } else {
            Log.e("dyd", "网络异常");
        }
    }

    private static void httpPost(String url, String json, Callback callback, String cardName) {
        if (mContext != null && NetworkUtil.isNetworkConnected(mContext)) {
            //创建okhttp请求对象
            RequestBody body = RequestBody.Companion.create(json, mediaType);
            Request request = new Request.Builder()
                    .header("token", SPStaticUtils.getString("token"))
                    .addHeader("Model", GsonUtil.toJson(DevicesUtil.getDeviceInfoObj(mContext).setCardName(cardName)))
                    .post(body).url(url).build();
            //请求加入调度
            okHttpClient.newCall(request).enqueue(callback);
        } else {
            Log.e("dyd", "网络异常");
        }
    }

    public static void getImage(String key, ImageCallBack imageCallBack, String cardName) {
        // The key is appended unescaped; the other query values are fixed. The server replies with
        // a signed URL in the response data.
        String url = Const.BASE_URI + "/tmpSecret/getSignUrl?bucketName=YOUR_BUCKET_NAME&regionName=ap-nanjing&key=" + key + "&method=GET";
        httpGet(url, new Callback() {
            // A failure of this first request does not call imageCallBack. The same holds for a
            // non-200 status or null data below.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    // string() consumes the body, so it can be read only once.
                    ResponseBean<String> responseBean = GsonUtil.fromJsonObject(response.body().string(), String.class);
                    if (responseBean.getData() != null) {
                        // The second GET goes to the signed URL with the same token and Model
                        // headers.
                        httpGet(responseBean.getData(), new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                imageCallBack.ImageCallBack(false, null);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (response.isSuccessful()) {
                                    String responseData = response.body().string();
                                    if (responseData.contains("data:image/png;base64,")||responseData.contains("data:image/jpeg;base64,")) {
                                        // Takes everything after the first comma; for
                                        // "data:image/png;base64,AAAA" that is "AAAA", which is
                                        // then Base64-decoded.
                                        String data = responseData.substring(responseData.indexOf(",") + 1);
                                        Bitmap bitmap = StorageBitmapUtil.decodeBase64String(data);
                                        imageCallBack.ImageCallBack(true, bitmap);
                                    } else if (responseData.startsWith("http")) {
                                        System.out.println("WRYCHH A");
                                        // Runs on the OkHttp callback thread, so this blocking
                                        // download is allowed. It returns null when HttpUtil's
                                        // main-activity connectivity check fails.
                                        Response downloadResponse = HttpUtil.INSTANCE.syncDownload(responseData);
                                        System.out.println("WRYCHH B");
                                        if (downloadResponse != null && downloadResponse.isSuccessful()) {
                                            System.out.println("WRYCHH C");
                                            InputStream inputStream = downloadResponse.body().byteStream();
                                            // decodeStream returns null for data it cannot decode,
                                            // which is reported as failure.
                                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                                            if (bitmap != null) {
                                                System.out.println("WRYCHH D");
                                                imageCallBack.ImageCallBack(true, bitmap);
                                            } else {
                                                System.out.println("WRYCHH E");
                                                imageCallBack.ImageCallBack(false, null);
                                            }
                                        } else {
                                            System.out.println("WRYCHH F");
                                            imageCallBack.ImageCallBack(false, null);
                                        }
                                        // The download is closed after decoding on both the
                                        // success and failure paths, releasing the connection.
                                        if (downloadResponse != null) {
                                            downloadResponse.close();
                                        }
                                    } else {
                                        imageCallBack.ImageCallBack(false, null);
                                    }
                                } else {
                                    imageCallBack.ImageCallBack(false, null);
                                }
                            }
                        }, cardName);
                    }
                }
            }
        }, cardName);
    }

    public static void clock(String clockDate, String clockTime, int remindId, Callback callback, String cardName) {
        // The body is {"remindId", "clockDate", "clockTime"}. The date is sent as given, without
        // the normalization applied to the reminder list.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("remindId", remindId);
            jsonObject.put("clockDate", clockDate);
            jsonObject.put("clockTime", clockTime);
            httpPost(HttpUrl.CLOCK_REMIND, jsonObject.toString(), callback, cardName);
        } catch (JSONException e) {
            // These puts use literal keys and an int or String value, and any JSONException is
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public static void cancelClock(String clockDate, String clockTime, int remindId, Callback callback, String cardName) {
        // Same body as clock; only the endpoint differs.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("remindId", remindId);
            jsonObject.put("clockDate", clockDate);
            jsonObject.put("clockTime", clockTime);
            httpPost(HttpUrl.CANCEL_CLOCK_REMIND, jsonObject.toString(), callback, cardName);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static void getSlogan(Callback callback, String cardName) {
        httpGet(HttpUrl.GET_SLOGAN, callback, cardName);
    }

    public static void getAllusion(AllusionCallBack allusionCallBack, String cardName) {
        // First fetches the slogan, then uses its id to fetch the allusion. allusionCall runs on
        // an OkHttp worker thread.
        getSlogan(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The request exception is logged before reporting failure.
                Log.e("dyd", e.toString());
                allusionCallBack.allusionCall(false, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    // Parses the envelope with SloganBean data; a null envelope or null data
                    // reports failure.
                    ResponseBean<SloganBean> responseBean = GsonUtil.fromJsonObject(response.body().string(), SloganBean.class);
                    if (responseBean != null) {
                        if (responseBean.getData() != null) {
                            // The slogan id is appended directly to the allusion path.
                            String allusionUrl = HttpUrl.ALLUSION + responseBean.getData().getId();
                            httpGet(allusionUrl, new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    allusionCallBack.allusionCall(false, null);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    if (response.code() == 200) {
                                        ResponseBean<AllusionBean> allusionResponse = GsonUtil.fromJsonObject(response.body().string(), AllusionBean.class);
                                        // On a 200 whose body parses to null, allusionCallBack is
                                        // not called.
                                        if (allusionResponse != null) {
                                            allusionCallBack.allusionCall(true, allusionResponse.getData());
                                        }
                                    } else {
                                        allusionCallBack.allusionCall(false, null);
                                    }
                                }
                            }, cardName);
                        } else {
                            allusionCallBack.allusionCall(false, null);
                        }
                    } else {
                        allusionCallBack.allusionCall(false, null);
                    }
                } else {
                    allusionCallBack.allusionCall(false, null);
                }
            }
        }, cardName);
    }


    public static void getDrinkInfo(String id, Callback callback, String cardName) {
        // The id is appended directly to the path constant.
        String url = HttpUrl.GET_DRINK_INFO + id;
        httpGet(url, callback, cardName);
    }

    /**
     * 饮用打卡
     *
     * @param drinkId   饮用记录id
     * @param clockDate 提醒时日期
     * @param clockTime 提醒时时间
     * @param callback  回调
     */
    public static void drinkClock(String drinkId, String clockDate, String clockTime, Callback callback, String cardName) {
        JSONObject jsonObject = new JSONObject();
        try {
            // drinkId is stored as a JSON string, while the reminder calls store remindId as a
            // number.
            jsonObject.put("drinkId", drinkId);
            jsonObject.put("clockDate", clockDate);
            jsonObject.put("clockTime", clockTime);
            httpPost(HttpUrl.DRINK_CLOCK, jsonObject.toString(), callback, cardName);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static void clockPlant(Callback callback, String cardName) {
        JSONObject jsonObject = new JSONObject();
        // Posts the empty JSON object "{}"; only the token and Model headers carry the caller's
        // identity.
        httpPost(HttpUrl.CLOCK_PLANT, jsonObject.toString(), callback, cardName);
    }
}
