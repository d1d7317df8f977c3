/*
 * Chooses a vendor push integration from the device manufacturer once notifications are enabled,
 * and sends registration ids to the app backend through bind, which vendor presenters call with
 * their own type codes. checkNotifications and openNotifications run the permission check on a new
 * thread and either start registration, request POST_NOTIFICATIONS on Android 13 and later, or
 * show SettingPermissionsHintDialog. Every dialog is created on the main thread through the shared
 * handler.
 */
package com.bradanix.medicinemanager.presenter;

import android.Manifest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationManagerCompat;

import com.bradanix.medicinemanager.MainActivity;
import com.bradanix.medicinemanager.dialog.SettingPermissionsHintDialog;
import com.bradanix.medicinemanager.exception.CrashHandler;
import com.bradanix.medicinemanager.http.HttpUtil;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送相关
 *
 */
public class PushPresenter {
    /**
     * 处理UI界面的更新等操作
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 推送初始化
     *
     * @param activity activity
     */
    public static void init(MainActivity activity) {
        //判断通知权限开启状态
        if (notificationsIsEnable(activity)) {
            System.out.println("WRYCHH 开始初始化push ");
            // Lowercasing with Locale.US lets values such as "HUAWEI" or "OnePlus" match the cases
            // whatever the device locale; a manufacturer not listed falls through and no push
            // service is registered.
            String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.US);
            switch (manufacturer) {
                case "huawei":
                    // This branch binds at once with the token huaweiGetToken returns, using type
                    // code 2, while the other branches hand off to their presenters' Init.
                    bind(HuaweiPushPresenter.huaweiGetToken(activity), 2);
                    break;
                case "oppo":
                case "realme":
                case "oneplus":
                    OppoPushPresenter.Init(activity);
                    break;
                case "xiaomi":
                case "redmi":
                    XiaomiPushPresenter.Init(activity);
                    break;
                case "vivo":
                    ViVOPushPresenter.Init(activity);
                    break;
                case "honor":
                    HonorPushPresenter.Init(activity);
                    break;
            }
        }
    }

    /**
     * 后台绑定推送
     *
     * @param pushId   推送id
     * @param pushType 推送类型
     */
    public static void bind(final String pushId, int pushType) {
        try {
            JSONObject jsonObject = new JSONObject();
            // If pushId is null, org.json's put removes the key instead of storing null, so the
            // request body then carries only pushType.
            jsonObject.put("pushId", pushId);
            jsonObject.put("pushType", pushType);
            // Results come back only through the OkHttp Callback: a failure is written to the
            // error log and a response body is printed; nothing reaches the caller.
            HttpUtil.INSTANCE.pushBind(jsonObject.toString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    CrashHandler.saveErrorLog(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // string() reads the whole body and closes it, which releases the response
                    // after printing.
                    System.out.println("WRYCHH" + response.body().string());
                }
            });
        } catch (JSONException e) {
            CrashHandler.saveErrorLog(e);
        }
    }

    /**
     * 是否开启通知权限
     *
     * @param activity activity
     * @return 是否开启权限
     */
    public static boolean notificationsIsEnable(MainActivity activity) {
        // The same test is repeated inline by checkNotifications and openNotifications.
        return NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }

    /**
     * 检查通知权限
     *
     * @param activity          activity
     * @param isCheckPermission 是否检查
     */
    public static void checkNotifications(MainActivity activity, boolean isCheckPermission) {
        // The check runs on a new thread, so every dialog is posted to the main looper through
        // handler.
        new Thread(() -> {
            //判断通知权限开启状态
            if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                init(activity);
            } else {
                // Only Android 13 (TIRAMISU) and later have a runtime POST_NOTIFICATIONS
                // permission to request; on older versions notifications can only be turned on in
                // settings, so just the hint dialog is shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // With isCheckPermission false, no request is made even on Android 13 and
                    // later, and the hint dialog appears instead.
                    if (isCheckPermission) {
                        activity.permissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                                "用于添加后台提醒", 0, result -> {
                                    if (result) {
                                        init(activity);
                                    } else {
                                        handler.post(() -> {
                                            new SettingPermissionsHintDialog(activity, Manifest.permission.POST_NOTIFICATIONS);
                                        });
                                    }
                                });
                    } else {
                        handler.post(() -> {
                            new SettingPermissionsHintDialog(activity, Manifest.permission.POST_NOTIFICATIONS);
                        });
                    }
                } else {
                    handler.post(() -> {
                        new SettingPermissionsHintDialog(activity, Manifest.permission.POST_NOTIFICATIONS);
                    });
                }
            }
        }).start();

    }

    /**
     * 打开通知权限
     *
     * @param activity activity
     */
    public static void openNotifications(MainActivity activity) {
        new Thread(() -> {
            //判断通知权限开启状态
            if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                handler.post(() -> {
                    new SettingPermissionsHintDialog(activity, Manifest.permission.POST_NOTIFICATIONS);
                });
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.permissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            "用于添加后台提醒", 0, result -> {
                                if (result) {
                                    init(activity);
                                } else {
                                    handler.post(() -> {
                                        new SettingPermissionsHintDialog(activity, Manifest.permission.POST_NOTIFICATIONS);
                                    });
                                }
                            });
                } else {
                    handler.post(() -> new SettingPermissionsHintDialog(activity, Manifest.permission.POST_NOTIFICATIONS));
                }
            }
        }).start();
    }


}
