/*
 * Starts the vivo push client, asks it to turn push on, and when that reports state 0 fetches the
 * registration id and sends it to the app backend through PushPresenter.bind with type code 7. The
 * second Init does the same and also passes the id to a callback. post is a JSON HTTP helper
 * against the vendor's server API that adds an authToken header when a token is given.
 */
package com.bradanix.medicinemanager.presenter;

import android.content.Context;

import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;
import com.bradanix.medicinemanager.interfaces.AsyncCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * vivo推送
 *
 */
public class ViVOPushPresenter {
    private static Context myContext;
    /**
     * Base address for post; relUrl is appended directly, so it must start with a slash.
     */
    private static final String PUSH_URL = "https://api-push.vivo.com.cn";

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public static void Init(Context context) {
        myContext = context;
        try {
            // The privacy statement is agreed in the config before initialize; an initialize
            // failure is only printed and the method still goes on to turnOnPush.
            PushConfig pushConfig = new PushConfig.Builder().agreePrivacyStatement(true).build();
            PushClient.getInstance(context).initialize(pushConfig);
        } catch (VivoPushException e) {
            e.printStackTrace();
        }
        // turnOnPush is given the application context; only a state of 0 leads to the registration
        // id query, and any other state ends the flow without a bind.
        PushClient.getInstance(context.getApplicationContext()).turnOnPush(state -> {
            if (state == 0) {
                PushClient.getInstance(context).getRegId(new IPushQueryActionListener() {
                    @Override
                    public void onSuccess(String regId) {
                        PushPresenter.bind(regId, 7);
                    }

                    // A failed id query is ignored, so no bind happens.
                    @Override
                    public void onFail(Integer errorCode) {

                    }
                });
            }
        });
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public static void Init(Context context, AsyncCallback<String> callback) {
        myContext = context;
        try {
            PushConfig pushConfig = new PushConfig.Builder().agreePrivacyStatement(true).build();
            PushClient.getInstance(context).initialize(pushConfig);
        } catch (VivoPushException e) {
            e.printStackTrace();
        }

        PushClient.getInstance(context.getApplicationContext()).turnOnPush(state -> {
            if (state == 0) {
                PushClient.getInstance(context).getRegId(new IPushQueryActionListener() {
                    @Override
                    public void onSuccess(String regId) {
                        PushPresenter.bind(regId, 7);
                        // The callback gets the id right after bind returns, without waiting for
                        // the backend's reply.
                        callback.onReceive(regId);
                    }

                    // A failed id query does nothing here, so the callback is never called in that
                    // case.
                    @Override
                    public void onFail(Integer errorCode) {

                    }
                });
            }
        });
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
            // The body is sent as UTF-8 JSON; the authToken header is added only for a non-null
            // token, so calls passing null go out without it.
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            if (token != null) {
                connection.setRequestProperty("authToken", token);
            }
            connection.setConnectTimeout(5 * 1000);
            connection.setReadTimeout(5 * 1000);
            connection.connect();
            OutputStream os = connection.getOutputStream();
            os.write(data.getBytes(StandardCharsets.UTF_8));
            os.flush();
            // Statuses of 400 and above are read from the error stream, since getInputStream
            // throws for them, so error bodies come back as the return value.
            if (connection.getResponseCode() < 400) {
                in = connection.getInputStream();
            } else {
                in = connection.getErrorStream();
            }
            sr = new InputStreamReader(in, StandardCharsets.UTF_8);
            reader = new BufferedReader(sr);
            StringBuilder builder = new StringBuilder();
            String line = null;
            // Lines are joined without terminators, e.g. "a\nb" becomes "ab"; the 5000 ms connect
            // and read timeouts raise IOException to the caller.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } finally {
            // The finally block closes the reader chain and disconnects on both success and
            // failure; a failing close throws IOException out of post.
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

}
