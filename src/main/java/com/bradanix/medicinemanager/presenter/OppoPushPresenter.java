/*
 * Registers the device with the Heytap push SDK, reports the resulting registration id to the app
 * backend through PushPresenter.bind, and can send one notification through the vendor's server
 * REST API. Init(Context) must run first: it loads the four credential fields from string
 * resources, creates four high-importance notification channels, then initializes and registers
 * the SDK. Init(Context, AsyncCallback) reuses those stored credentials and also hands the
 * registration id to a callback. Push first gets an auth token from getAppAT, which signs the app
 * key with a timestamp, and both requests go through post as form-encoded HTTP calls.
 */
package com.bradanix.medicinemanager.presenter;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.blankj.utilcode.util.ToastUtils;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.exception.CrashHandler;
import com.bradanix.medicinemanager.interfaces.AsyncCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.MessageFormat;

import org.json.JSONObject;

/**
 * oppo推送
 *
 */
public class OppoPushPresenter {
    private static Context myContext;
    /**
     * Credential fields shared by SDK registration and getAppAT; only Init(Context) fills them,
     * from string resources, so anything reading them has to run after that call.
     */
    private static String APP_ID = "";
    private static String APP_KEY = "";
    private static String APP_SECRET = "";
    private static String MASTER_SECRET = "";
    /**
     * Base address for post; relUrl is appended directly, so each relative path must start with a
     * slash.
     */
    private static final String PUSH_URL = "https://api.push.oppomobile.com";

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public static void Init(Context context) {
        myContext = context;
        APP_ID = context.getString(R.string.oppoPushAppId);
        APP_KEY = context.getString(R.string.oppoPushAppKey);
        APP_SECRET = context.getString(R.string.oppoPushAppSecret);
        MASTER_SECRET = context.getString(R.string.oppoPushMasterSecret);
        // Channels are created before the SDK is initialized; below Android O this call creates
        // nothing.
        createNotificationChannel(context);
        HeytapPushManager.init(context, false);
        HeytapPushManager.register(context, APP_KEY, APP_SECRET, new ICallBackResultService() {
            @Override
            public void onRegister(int code, String registerId, String packageName, String miniPackageName) {
                // The registration id is forwarded with push type code 6. A failed registration
                // reaches onError instead, which only logs, so no bind happens then.
                PushPresenter.bind(registerId, 6);
            }

            @Override
            public void onUnRegister(int code, String packageName, String miniPackageName) {

            }

            @Override
            public void onError(int code, String message, String packageName, String miniPackageName) {
                System.out.println("WRYCHH errorCode " + code + " " + message);
            }

            @Override
            public void onGetPushStatus(int code, int status) {
                System.out.println("WRYCHH onGetPushStatus " + status);
            }

            @Override
            public void onGetNotificationStatus(int code, int status) {
                System.out.println("WRYCHH onGetNotificationStatus " + status);
            }

            @Override
            public void onSetPushTime(int code, String result) {

            }
        });
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public static void Init(Context context, AsyncCallback<String> callback) {
        // Unlike Init(Context), this overload neither loads credentials nor creates channels, so
        // it depends on an earlier Init(Context) having set APP_KEY and APP_SECRET; otherwise
        // register receives the fields' initial values.
        myContext = context;
        HeytapPushManager.init(context, true);
        HeytapPushManager.register(context, APP_KEY, APP_SECRET, new ICallBackResultService() {
            @Override
            public void onRegister(int code, String registerId, String packageName, String miniPackageName) {
                PushPresenter.bind(registerId, 6);
                // The callback runs right after bind returns; bind reports its HTTP result only
                // through its own Callback, so this callback does not learn whether the backend
                // bind succeeded.
                callback.onReceive(registerId);
            }

            @Override
            public void onUnRegister(int code, String packageName, String miniPackageName) {

            }

            @Override
            public void onError(int code, String message, String packageName, String miniPackageName) {
                System.out.println("WRYCHH errorCode " + code + " " + message);
                // After logging, the SDK is asked again for the registration; the callback given
                // to this overload is not called from this branch.
                HeytapPushManager.getRegister();
            }

            @Override
            public void onGetPushStatus(int code, int status) {
                System.out.println("WRYCHH onGetPushStatus " + status);
            }

            @Override
            public void onGetNotificationStatus(int code, int status) {
                System.out.println("WRYCHH onGetNotificationStatus " + status);
            }

            @Override
            public void onSetPushTime(int code, String result) {

            }
        });
    }

    /**
     * 获取AT值
     *
     * @return 返回AT值
     * @throws Exception Exception
     */
    public static String getAppAT() throws Exception {
        long currentTime = System.currentTimeMillis();
        // The signed text is the app key, the millisecond timestamp and the master secret joined
        // with no separators, e.g. key K, time 1234567 and secret S give "K1234567S"; the same
        // timestamp is sent as the timestamp parameter below.
        String tempStr = String.format("%s%s%s", APP_KEY, currentTime, MASTER_SECRET);
        //SHA256签名
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(tempStr.getBytes());
        byte[] digest = md.digest();
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // b & 255 maps the signed byte to 0..255 before hex conversion, e.g. byte -1 gives 255
            // and "ff"; values below 16, such as 10, give the single digit "a", which the next
            // check pads to "0a", so the 32-byte digest always becomes 64 lowercase hex
            // characters.
            String tmp = Integer.toHexString(b & 255);
            if (tmp.length() == 1) {
                sb.append('0');
            }
            sb.append(tmp);
        }
        tempStr = sb.toString();
        // The timestamp is passed as a String because MessageFormat formats numbers with grouping,
        // so 1234567 would come out as "1,234,567".
        String authParam = MessageFormat.format("app_key={0}&sign={1}&timestamp={2}",
                APP_KEY,
                tempStr,
                String.valueOf(currentTime));
        String result = post("/server/v1/auth", authParam, null);
        System.out.println("WRYCHH getAppAT " + result);
        // The response must be JSON or the constructor throws; without a "data" object the method
        // returns null, and a "data" lacking "auth_token" makes getString throw.
        JSONObject jsonObject = new JSONObject(result);
        String token = null;
        if (jsonObject.has("data")) {
            JSONObject data = jsonObject.getJSONObject("data");
            token = data.getString("auth_token");
        }
        return token;
    }

    /**
     * 推送
     *
     * @param token 推送token
     */
    public static void Push(String token) {
        try {
            // A null or empty device token skips the whole send, and a null auth token from
            // getAppAT skips the request, so nothing is sent in either case.
            if (token != null && !token.isEmpty()) {
                // A new auth token is requested on every call, so each push costs two HTTP
                // requests.
                String appAT = getAppAT();
                if (appAT != null) {
                    JSONObject message = new JSONObject();
                    //必传
                    message.put("target_type", 2);
                    message.put("target_value", token);
                    JSONObject notification = new JSONObject();
                    //必传
                    notification.put("title", "推送测试");
                    notification.put("content", "推送测试2");
                    // yaoguanjia1 is the first channel createNotificationChannel registers.
                    notification.put("channel_id", "yaoguanjia1");
                    notification.put("category", "TODO");
                    notification.put("notify_level", 2);
                    notification.put("call_back_url", "https://push.example/api/push/oppo");
                    message.put("notification", notification);
                    String totalParam = MessageFormat.format("auth_token={0}&message={1}",
                            appAT, message.toString());
                    String result = post("/server/v1/message/notification/unicast", totalParam, appAT);
                    System.out.println("WRYCHH oppo推送结果 " + result);
                }
            }
        } catch (Exception e) {
            // Every failure, including network errors and JSON parsing inside getAppAT, ends here
            // and is only printed, so Push never throws to its caller.
            e.printStackTrace();
            System.out.println("WRYCHH oppo推送异常 " + e.getMessage());
        }
    }

    /**
     * 请求
     *
     * @param relUrl 请求接口
     * @param data   请求参数
     * @param token  token
     * @return 请求结果
     */
    public static String post(String relUrl, String data, String token) throws IOException {
        BufferedReader reader = null;
        InputStreamReader sr = null;
        InputStream in = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(PUSH_URL + relUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // The body is sent form-encoded as UTF-8, with connect and read timeouts of 5000 ms
            // each; a timeout surfaces as an IOException to the caller.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setConnectTimeout(5 * 1000);
            connection.setReadTimeout(5 * 1000);
            connection.connect();
            OutputStream os = connection.getOutputStream();
            os.write(data.getBytes(StandardCharsets.UTF_8));
            os.flush();
            // HttpURLConnection throws from getInputStream for status 400 and above, so the error
            // stream is read instead and the server's error body is returned like a normal result.
            if (connection.getResponseCode() < 400) {
                in = connection.getInputStream();
            } else {
                in = connection.getErrorStream();
            }
            sr = new InputStreamReader(in, StandardCharsets.UTF_8);
            reader = new BufferedReader(sr);
            StringBuilder builder = new StringBuilder();
            String line = null;
            // readLine drops line terminators, so a multi-line body "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (sr != null) {
                sr.close();
            }
            if (in != null) {
                in.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 通道创建
     *
     * @param context 上下文
     */
    public static void createNotificationChannel(Context context) {
        // NotificationChannel exists only from Android O (API 26), so older devices get no
        // channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "";
            String id = "";
            String description = "";
            // Each pass sets id, name and description for one of four channels, yaoguanjia1 to
            // yaoguanjia4, then creates it.
            for (int i = 0; i < 4; i++) {
                switch (i) {
                    case 0:
                        name = "吃药提醒";
                        id = "yaoguanjia1";
                        description = "准时吃药打卡提醒";
                        break;
                    case 1:
                        name = "未服用提醒";
                        id = "yaoguanjia2";
                        description = "未准时打卡的二次提醒";
                        break;
                    case 2:
                        name = "余量提醒";
                        id = "yaoguanjia3";
                        description = "药品余量不足提醒";
                        break;
                    case 3:
                        name = "过期提醒";
                        id = "yaoguanjia4";
                        description = "药品快到期提醒";
                        break;
                }
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel channel = new NotificationChannel(id, name, importance);
                channel.setDescription(description);
                //注册通道，注册后除非卸载再安装否则不改变
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                // A failure is shown in a toast and logged, and the loop goes on with the next
                // channel.
                try {
                    notificationManager.createNotificationChannel(channel);
                } catch (Exception e) {
                    ToastUtils.showLong("通道创建失败 " + e.getMessage());
                    CrashHandler.saveErrorLog(e);
                }
            }
        }

    }

}
