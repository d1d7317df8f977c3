/*
 * Sends notifications to a wearable device through the health service and routes the device's
 * later replies back to each notification's action. notify runs inside a task: it checks the
 * service API level, the device and the notification fields, assigns a string id, records the
 * notification under that id in a concurrent map, then posts a command carrying the id and the
 * JSON-encoded notification with notifyCallback attached. When the device replies, notifyCallback
 * parses the JSON message, looks the notification up by id and passes it to either the error path
 * or the feedback path, and each path may drop the map entry.
 */
package com.hihonor.mcs.fitness.wear.notify;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.mcs.fitness.wear.BaseClient;
import com.hihonor.mcs.fitness.wear.api.device.Device;
import com.hihonor.mcs.fitness.wear.api.notify.Notification;
import com.hihonor.mcs.fitness.wear.api.notify.NotificationTemplate;
import com.hihonor.mcs.fitness.wear.api.notify.NotifyClient;
import com.hihonor.mcs.fitness.wear.common.WearKitErrorCode;
import com.hihonor.mcs.fitness.wear.service.DeviceCallback;
import com.hihonor.mcs.fitness.wear.service.WearKitException;
import com.hihonor.mcs.fitness.wear.task.Task;
import com.hihonor.mcs.fitness.wear.task.Tasks;
import com.hihonor.mcs.fitness.wear.utils.ErrorCodeHelper;
import com.hihonor.mcs.fitness.wear.utils.JsonUtil;
import com.hihonor.mcs.fitness.wear.utils.LogUtil;
import com.hihonor.mcs.fitness.wear.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

public class NotifyClientImpl extends BaseClient implements NotifyClient {
    private static final String TAG = "NotifyClientImpl";

    public static volatile NotifyClientImpl instance;

    /**
     * Pending notifications keyed by the id string sent to the device. Entries are added by notify
     * before the command is posted. They are removed when the post fails, on an error reply, or on
     * a feedback reply other than 0. A reply dropped by any earlier check leaves its entry in
     * place.
     */
    public Map<String, Notification> notificationCallbackMap = new ConcurrentHashMap<>();

    /**
     * Next id to hand out; it is read and advanced only inside the synchronized block in notify.
     */
    public int nextNotificationId = 1;

    /**
     * 通知callback
     */
    public DeviceCallback notifyCallback = new DeviceCallback() {
        @Override
        public void onDeviceCallback(int result, String msg) {
            // The reply must parse to a map whose "id" value is a String; an id parsed as any
            // other type fails the instanceof check below, and the reply is dropped with a log.
            Map maps = JsonUtil.fromJson(msg, Map.class);
            if (!maps.containsKey("id")) {
                LogUtil.error(TAG, "notify callback error, do not get notification id");
                return;
            }
            Object idObj = maps.get("id");
            if (!(idObj instanceof String)) {
                LogUtil.error(TAG, "notify callback error, notification_id is error");
                return;
            }
            String id = (String) idObj;
            if (notificationCallbackMap == null || !notificationCallbackMap.containsKey(id)) {
                LogUtil.error(TAG, "notify callback error, mNotificationCallbackMap is error");
                return;
            }
            Notification notification = notificationCallbackMap.get(id);
            if (notification == null || notification.getAction() == null) {
                LogUtil.error(TAG, "notify callback error, notification is error");
                return;
            }

            // The presence of "errCode" alone selects the error path, whatever "feedback" holds.
            if (maps.containsKey("errCode")) {
                // 处理错误信息
                handleNotifyError(id, notification, maps);
            } else {
                // 处理反馈信息
                handleFeedback(id, notification, maps);
            }
        }
    };

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public NotifyClientImpl(Context context) {
        super(context);
    }

    private void handleNotifyError(String id, Notification notification, Map maps) {
        Object errCodeObj = maps.get("errCode");
        // errCode must come out of the parser as an Integer; any other boxed type drops the reply
        // without calling the action and leaves the entry pending.
        if (!(errCodeObj instanceof Integer)) {
            LogUtil.error(TAG, "handleNotifyError, errorCode is error");
            return;
        }
        int code = (int) errCodeObj;
        if (!maps.containsKey("errMessage")) {
            LogUtil.error(TAG, "handleNotifyError error, errorMeassger is null");
            return;
        }
        Object errMessageObj = maps.get("errMessage");
        if (!(errMessageObj instanceof String)) {
            LogUtil.error(TAG, "handleNotifyError, errorMeassger is error");
            return;
        }
        String msg = (String) errMessageObj;
        notification.getAction().onError(notification, code, msg);
        // The entry is removed only after onError returns, so an exception thrown by the action
        // leaves the entry in the map.
        notificationCallbackMap.remove(id);
    }

    private void handleFeedback(String id, Notification notification, Map maps) {
        if (!maps.containsKey("feedback")) {
            LogUtil.error(TAG, "notify callback error, do not get notification feedback");
            return;
        }

        Object feedbackObj = maps.get("feedback");
        if (!(feedbackObj instanceof Integer)) {
            LogUtil.error(TAG, "notify callback error, feedback is error");
            return;
        }

        int feedback = (int) feedbackObj;
        notification.getAction().onResult(notification, feedback);
        // Feedback 0 keeps the entry, so later replies for the same id still reach the action; any
        // other value ends the exchange. Example: replies with feedback 0 and then 2 call onResult
        // twice, and the second call removes the entry.
        if (feedback != 0) {
            notificationCallbackMap.remove(id);
        }
    }

    @Override
    public Task<Void> notify(final Device device, final Notification notification) {
        // All the work, validation included, happens inside the callable given to Tasks.call;
        // notify itself only builds and returns the task.
        return Tasks.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                // 初始化服务
                NotifyClientImpl.this.ensureServiceConnected();
                if (!apiLevelManager.isSupported("notify_base")) {
                    LogUtil.error(TAG, "notify failed as health version is low");
                    throw new WearKitException(15);
                }

                if (device == null) {
                    LogUtil.error(TAG, "device is null");
                    throw new WearKitException(5);
                }
                // Device checks run before notification checks, so a disconnected device reports
                // 17 even when the notification is also invalid.
                NotifyClientImpl.this.checkDevice(device);
                NotifyClientImpl.this.checkNotification(notification);

                // 封装json数据
                Map<String, String> notificationMap = new HashMap<String, String>();
                String curNotificationId;
                // Ids cycle through 1..998 and never reach 0 after the first pass, since the
                // modulo wraps 999 to 0 and the next call sends "0", then 1. So an id sent at 0 is
                // followed by 1 again. A pending entry whose id comes around again is overwritten
                // in notificationCallbackMap, and its action gets no more callbacks. The counter
                // is read and advanced under the client's lock, so concurrent notify calls get
                // different ids.
                synchronized (NotifyClientImpl.this) {
                    curNotificationId = String.valueOf(nextNotificationId);
                    // Worked sequence: starting from 1, the ids sent are "1" through "998". The
                    // call that sends "998" stores 999 % 999 = 0, so the next id is "0" and then
                    // "1" again, giving 999 distinct ids per cycle.
                    nextNotificationId = (nextNotificationId + 1) % 999;
                }
                notificationMap.put("id", curNotificationId);
                notificationMap.put("notification", JsonUtil.toJson(notification));

                // 先存储notificationId和action的对应关系，然后发送通知
                notificationCallbackMap.put(curNotificationId, notification);
                int ret = healthServiceProxy.postDeviceCmd(device.getUuid(), healthServiceProxy.buildReqId(1006, 1),
                        JsonUtil.toJson(notificationMap), notifyCallback);
                // Any nonzero return is a failure. The entry is withdrawn so that no action stays
                // registered for a command that was never sent. The code is thrown as is when
                // WearKitErrorCode has a message for it; otherwise ErrorCodeHelper translates it
                // first.
                if (ret != 0) {
                    notificationCallbackMap.remove(curNotificationId);
                    if (TextUtils.isEmpty(WearKitErrorCode.getErrorMsgFromCode(ret))) {
                        throw new WearKitException(ErrorCodeHelper.SingleTonHolder.INSTANCE.mapErrorCode(ret));
                    } else {
                        throw new WearKitException(ret);
                    }
                }
                return null;
            }
        });
    }

    private void checkDevice(Device device) {
        if (!device.isConnected()) {// 检测连接状态
            LogUtil.error(TAG, "notify failed as device is not connected");
            throw new WearKitException(17);
        }
        // Only a capability value of exactly 0 passes; every other value is rejected with 14.
        if (device.getNotifyCapability() != 0) {// 检测设备是否支持该能力
            LogUtil.error(TAG, "notify failed as device does not supporet notifyCapability");
            throw new WearKitException(14);
        }
    }

    private void checkNotification(Notification notification) {
        if (notification == null) {// 检测入参是否为空
            LogUtil.error(TAG, "notify failed as notification is null");
            throw new WearKitException(5);
        }
        if (notification.getAction() == null) {// 检测callback是否为空
            LogUtil.error(TAG, "notify failed as action is null");
            throw new WearKitException(5);
        }
        String pkgName = notification.getPackageName();
        // Lengths are counted in chars: the package name and title must be 1 to 28, the text 1 to
        // 400. A null or empty value fails.
        if (StringUtil.isNullOrEmpty(pkgName) || pkgName.length() > 28) {// 检测应用包名合法性
            LogUtil.error(TAG, "notify failed as pkgName is error");
            throw new WearKitException(5);
        }

        String title = notification.getTitle();
        if (StringUtil.isNullOrEmpty(title) || title.length() > 28) {// 检测标题长度合法
            LogUtil.error(TAG, "notify failed as title is error");
            throw new WearKitException(5);
        }

        String text = notification.getText();
        if (StringUtil.isNullOrEmpty(text) || text.length() > 400) {// 检测正文长度合法
            LogUtil.error(TAG, "notify failed as text is error");
            throw new WearKitException(5);
        }
        NotificationTemplate notificationTemplate =
                NotificationTemplate.getTemplateForTemplateId(notification.getTemplateId());
        HashMap<Integer, String> buttonContents = notification.getButtonContents();
        if (notificationTemplate == null) {// notification template is null error
            LogUtil.error(TAG, "notify failed as notificationTemplate is error");
            throw new WearKitException(5);
        }
        // each template also requires the buttons of the smaller templates
        switch (notificationTemplate) {
            case NOTIFICATION_TEMPLATE_THREE_BUTTONS:
                checkButtonContent(buttonContents, 53);
            case NOTIFICATION_TEMPLATE_TWO_BUTTONS:
                checkButtonContent(buttonContents, 52);
            case NOTIFICATION_TEMPLATE_ONE_BUTTON:
                checkButtonContent(buttonContents, 51);
                break;
            case NOTIFICATION_TEMPLATE_NO_BUTTON:
                break;
            default:
                LogUtil.error(TAG, "notify failed as notificationTemplate type is error");
                throw new WearKitException(5);
        }
    }

    /**
     * Throws 5 when the map is null, lacks buttonKey, or maps it to a null, empty or too-long
     * label; a 12-char label passes and a 13-char one fails.
     */
    public final void checkButtonContent(HashMap<Integer, String> buttonContents, int buttonKey) {
        if (buttonContents == null) {
            LogUtil.error(TAG, "notify failed as buttonContents is null");
            throw new WearKitException(5);
        }
        if (!buttonContents.containsKey(buttonKey)) {
            LogUtil.error(TAG, "notify failed as buttonContents do not contains key");
            throw new WearKitException(5);
        }
        String buttonContent = buttonContents.get(buttonKey);
        if (StringUtil.isNullOrEmpty(buttonContent) || buttonContent.length() > 12) {// 检测按钮长度合法
            LogUtil.error(TAG, "notify failed as buttonContent is error");
            throw new WearKitException(5);
        }
    }
}
