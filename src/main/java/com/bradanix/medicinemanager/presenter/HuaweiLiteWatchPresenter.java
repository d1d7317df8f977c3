/*
 * Keeps one connected wearable in step with today's medicine reminders over the WearEngine
 * peer-to-peer channel, using static state shared by every method. init must run first: it builds
 * the clients, checks or requests permission, and then getDevice picks the first connected bonded
 * device, registers receiveMessage and pings it. Every data message from the watch goes to
 * refresh. Text containing queryData fetches today's reminders over HTTP and hands them to
 * synchronizedSend, which filters them by schedule, expands them into one entry per take time and
 * sends each entry as a JSON string list. Text containing clock toggles that entry's clock-in and
 * then schedules a fresh query. reminderDataBeans and watchReminderDataBeans carry data between
 * the HTTP callbacks and the message receiver, and the class lock stops a clock lookup from
 * reading the entry list while it is being rebuilt.
 */
package com.bradanix.medicinemanager.presenter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.blankj.utilcode.util.ToastUtils;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.wearengine.HiWear;
import com.huawei.wearengine.auth.AuthCallback;
import com.huawei.wearengine.auth.AuthClient;
import com.huawei.wearengine.auth.Permission;
import com.huawei.wearengine.device.Device;
import com.huawei.wearengine.device.DeviceClient;
import com.huawei.wearengine.notify.NotifyClient;
import com.huawei.wearengine.p2p.P2pClient;
import com.huawei.wearengine.p2p.PingCallback;
import com.huawei.wearengine.p2p.Receiver;
import com.huawei.wearengine.p2p.SendCallback;
import com.bradanix.medicinemanager.MainActivity;
import com.bradanix.medicinemanager.bean.ClickListBean;
import com.bradanix.medicinemanager.bean.RemainingDetailBean;
import com.bradanix.medicinemanager.bean.ReminderDataBean;
import com.bradanix.medicinemanager.bean.ResponseBean;
import com.bradanix.medicinemanager.bean.WatchReminderDataBean;
import com.bradanix.medicinemanager.exception.CrashHandler;
import com.bradanix.medicinemanager.http.HttpUtil;
import com.bradanix.medicinemanager.http.WidgetHttpUtil;
import com.bradanix.medicinemanager.interfaces.AsyncCallback;
import com.bradanix.medicinemanager.util.CalendarUtil;
import com.bradanix.medicinemanager.util.GsonUtil;
import com.bradanix.medicinemanager.util.TimeConversionUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 华为轻量级手表交互
 */
public class HuaweiLiteWatchPresenter {
    /**
     * Only init sets the clients and the context. The permission and discovery methods use them
     * without a null check, so they need init to have run first.
     */
    private static DeviceClient deviceClient;
    private static AuthClient authClient;
    private static Context myContext;
    private static P2pClient p2pClient;

    private static NotifyClient notifyClient;

    /**
     * Package name of the app on the watch side. init sets it as the P2P peer, and isAppInstalled
     * asks the connected device about it.
     */
    private static String devicePkgName = "com.mvector.pill_steward_lite_watch";
    /**
     * init passes this to setPeerFingerPrint together with devicePkgName, before any ping, send or
     * receiver registration.
     */
    private static String peerFingerPrint = "com.mvector.pill_steward_lite_watch_BOvcuWDlVx1eiYvF2Kazz45V9ShMJqc1XdmkAH7hd0MRO92J2TLD0eglbhtPCIypdlYN3Gb4x0Q4PInODVY7sUk=";
    /**
     * Raw reminders from the last successful query, written on the HTTP callback thread.
     * synchronizedSend then replaces the list with the subset due today, so after a send it holds
     * only today's reminders.
     */
    private static volatile List<ReminderDataBean> reminderDataBeans;
    /**
     * Per-take-time entries that synchronizedSend rebuilds on each send. refresh creates the list
     * if needed and searches it when the watch reports a clock change, so it mirrors the last list
     * sent to the watch.
     */
    private static volatile List<WatchReminderDataBean> watchReminderDataBeans;
    /**
     * The first connected bonded device that getDevice found. Sends, pings and receiver
     * registration all check that it is still connected. Nothing resets it to null, so a device
     * that has gone away just makes those calls skip.
     */
    private static Device connectedDevice;

    /**
     * Order matters here. The peer package and fingerprint are set on the P2P client before any
     * device work starts. Discovery begins only once DEVICE_MANAGER is reported as granted;
     * otherwise requestPermission asks for it and continues discovery from its onOk.
     */
    public static void init(Context context) {
        myContext = context;
        deviceClient = HiWear.getDeviceClient(myContext);
        authClient = HiWear.getAuthClient(myContext);
        p2pClient = HiWear.getP2pClient(myContext);
        p2pClient.setPeerPkgName(devicePkgName);
        p2pClient.setPeerFingerPrint(peerFingerPrint);
        notifyClient = HiWear.getNotifyClient(myContext);
        checkPermission(new AsyncCallback<Boolean>() {
            @Override
            public void onReceive(Boolean granted) {
                // granted is a boxed Boolean, so null counts as not granted instead of being
                // unboxed.
                if (granted != null && granted) {
                    hasAvailableDevices();
                } else {
                    requestPermission();
                }
            }
        });
    }

    // 查询是否有可用设备
    public static void hasAvailableDevices() {
        // The answer arrives asynchronously. Only true moves on to getDevice; false or a failed
        // task ends discovery without any message.
        Task<Boolean> task = deviceClient.hasAvailableDevices();
        task.addOnSuccessListener(new OnSuccessListener<Boolean>() {
            @Override
            public void onSuccess(Boolean hasAvailableDevices) {
                if (hasAvailableDevices) {
                    getDevice();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    // 检查应用是否已授权权限
    public static void checkPermission(AsyncCallback<Boolean> callback) {
        // DEVICE_MANAGER is the only permission checked, so results[0] is its answer. A failed
        // check reports false, which makes init request the permission.
        Permission[] permissions = {Permission.DEVICE_MANAGER};
        Task<Boolean[]> task = authClient.checkPermissions(permissions);
        task.addOnSuccessListener(results -> callback.onReceive(results[0]))
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        callback.onReceive(false);
                    }
                });
    }

    // 请求获取某项权限
    public static void requestPermission() {
        // Asks for DEVICE_MANAGER and NOTIFY together. When they are granted, onOk restarts
        // discovery through hasAvailableDevices. Cancelling stops the flow here, and no device
        // gets picked.
        AuthCallback authCallback = new AuthCallback() {
            @Override
            public void onOk(Permission[] permissions) {
                hasAvailableDevices();
            }

            @Override
            public void onCancel() {

            }
        };
        // These task listeners only log whether the request call itself went through. The user's
        // decision arrives through authCallback.
        authClient.requestPermission(authCallback, Permission.DEVICE_MANAGER, Permission.NOTIFY)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        System.out.println("WRYCHH 权限成功");
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        System.out.println("WRYCHH 权限失败 " + e.getMessage());
                    }
                });
    }

    // 获取应用可用设备
    public static void getDevice() {
        // The bonded list is copied into a local list and scanned in order. The first connected
        // device wins and the loop stops there, so with several connected watches only one is
        // used. If none is connected, nothing changes and connectedDevice keeps its earlier value.
        List<Device> devices = new ArrayList<>();
        deviceClient.getBondedDevices()
                .addOnSuccessListener(new OnSuccessListener<List<Device>>() {
                    @Override
                    public void onSuccess(List<Device> deviceList) {
                        devices.addAll(deviceList);
                        if (!devices.isEmpty()) {
                            for (Device device : devices) {
                                if (device.isConnected()) {
                                    // connectedDevice has to be set before the next two calls,
                                    // because receiveMessage and inPing both do nothing while it
                                    // is null.
                                    connectedDevice = device;
                                    // 监听来信
                                    receiveMessage();
                                    System.out.println("WRYCHH 设备已连接 " + device.getDeviceCategory());
                                    // PING设备
                                    inPing();
                                    break;
                                }
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                    }
                });
    }

    /**
     * Does nothing unless a device is stored and still connected. Only the ping callback calls it,
     * on result 200.
     */
    public static void isAppInstalled() {
        if (connectedDevice != null && connectedDevice.isConnected()) {
            Task<Boolean> task = p2pClient.isAppInstalled(connectedDevice, devicePkgName);
            task.addOnSuccessListener(new OnSuccessListener<Boolean>() {
                        @Override
                        public void onSuccess(Boolean isInstalled) {
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                        }
                    });
        }
    }

    /**
     * The ping's own result comes through pingCallback. The task listeners below only cover
     * whether the ping request could be issued.
     */
    public static void inPing() {
        if (connectedDevice != null && connectedDevice.isConnected()) {
            PingCallback pingCallback = new PingCallback() {
                @Override
                public void onPingResult(int errorCode) {
                    System.out.println("WRYCHH PING " + errorCode);
                    // Result 200 moves on to the install check, and 201 to 203 end quietly. Each
                    // code from 1 to 20 shows a long toast with the code and its described cause,
                    // and any other code shows the bare number.
                    switch (errorCode) {
                        case 200:
                            // 增加判断连接的app是否已安装
                            isAppInstalled();
                            break;
                        case 201:
                        case 202:
                        case 203:
                            break;
                        case 1:
                            ToastUtils.showLong("PING code:" + errorCode + " 通用错误");
                            break;
                        case 2:
                            ToastUtils.showLong("PING code:" + errorCode + " 运动健康未安装");
                            break;
                        case 3:
                            ToastUtils.showLong("PING code:" + errorCode + " 运动健康已安装未登录");
                            break;
                        case 4:
                            ToastUtils.showLong("PING code:" + errorCode + " 运动健康未绑定设备");
                            break;
                        case 5:
                            ToastUtils.showLong("PING code:" + errorCode + " 非法参数");
                            break;
                        case 6:
                            ToastUtils.showLong("PING code:" + errorCode + " 服务端远端绑定对象为null");
                            break;
                        case 7:
                            ToastUtils.showLong("PING code:" + errorCode + " 用户在运动健康中未同意《华为运动健康用户协议》和《关于华为运动健康与隐私的声明》");
                            break;
                        case 8:
                            ToastUtils.showLong("PING code:" + errorCode + " 未通过Scope权限校验");
                            break;
                        case 9:
                            ToastUtils.showLong("PING code:" + errorCode + " 未通过用户授权权限校验");
                            break;
                        case 10:
                            ToastUtils.showLong("PING code:" + errorCode + " 非法文件");
                            break;
                        case 11:
                            ToastUtils.showLong("PING code:" + errorCode + " Server端过多的Receiver来接收设备端的消息");
                            break;
                        case 12:
                            ToastUtils.showLong("PING code:" + errorCode + " 内部错误码");
                            break;
                        case 13:
                            ToastUtils.showLong("PING code:" + errorCode + " 设备版本不支持");
                            break;
                        case 14:
                            ToastUtils.showLong("PING code:" + errorCode + " 运动健康App版本过低");
                            break;
                        case 15:
                            ToastUtils.showLong("PING code:" + errorCode + " 运动健康进程无法自启动");
                            break;
                        case 16:
                            ToastUtils.showLong("PING code:" + errorCode + " 设备未连接");
                            break;
                        case 17:
                            ToastUtils.showLong("PING code:" + errorCode + " 设备uuid失效错误码，报此错误码，说明用户重新绑定了设备，需要重新获取设备");
                            break;
                        case 18:
                            ToastUtils.showLong("PING code:" + errorCode + " 接口不支持调用");
                            break;
                        case 19:
                            ToastUtils.showLong("PING code:" + errorCode + " 接口调用超时");
                            break;
                        case 20:
                            ToastUtils.showLong("PING code:" + errorCode + " 设备正处于模式切换中调用");
                            break;
                        default:
                            ToastUtils.showLong("PING " + errorCode);
                            break;
                    }
                }
            };
            p2pClient.ping(connectedDevice, pingCallback)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                        }
                    });
        }
    }

    /**
     * The payload is the UTF-8 bytes of content, and the description repeats the same text. The
     * message is built first and dropped quietly when no device is connected. A failed send task
     * shows a short toast, and receiveMessage decodes the text on the watch's replies the same
     * way.
     */
    public static void sendMessage(String content) {
        com.huawei.wearengine.p2p.Message.Builder builder = new com.huawei.wearengine.p2p.Message.Builder();
        byte[] data = content.getBytes(StandardCharsets.UTF_8);
        builder.setPayload(data);
        builder.setDescription(content);
        com.huawei.wearengine.p2p.Message message = builder.build();
        SendCallback sendCallback = new SendCallback() {
            @Override
            public void onSendResult(int resultCode) {
                // 207 不打印
                if (resultCode == 207) {
                    return;
                }
                System.out.println("WRYCHH 发送消息结果 " + resultCode);
            }

            @Override
            public void onSendProgress(long progress) {

            }
        };
        // message comes from build() just above; the connection check is what actually decides
        // whether the send happens.
        if (connectedDevice != null && connectedDevice.isConnected() && message != null) {
            Task<Void> task = p2pClient.send(connectedDevice, message, sendCallback);
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            ToastUtils.showShort("发送失败 ");
                        }
                    });
        }
    }

    /**
     * Sends the file itself as the payload, with a fixed description. A null or missing file, or
     * no connected device, sends nothing. Unlike sendMessage, every send result code is logged.
     */
    public static void sendBigMessage(File file) {
        if (file != null && file.exists()) {
            com.huawei.wearengine.p2p.Message.Builder builder = new com.huawei.wearengine.p2p.Message.Builder();
            builder.setPayload(file);
            builder.setDescription("头像");
            com.huawei.wearengine.p2p.Message message = builder.build();
            SendCallback sendCallback = new SendCallback() {
                @Override
                public void onSendResult(int resultCode) {
                    System.out.println("WRYCHH 发送消息结果 " + resultCode);
                }

                @Override
                public void onSendProgress(long progress) {

                }
            };
            if (connectedDevice != null && connectedDevice.isConnected() && message != null) {
                Task<Void> task = p2pClient.send(connectedDevice, message, sendCallback);
                task.addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                ToastUtils.showShort("发送失败 ");
                            }
                        });
            }
        }
    }

    /**
     * Created when the class is initialised and bound to that thread's Looper. requireNonNull
     * throws if the class is first used on a thread without a Looper, so the first use must come
     * from a Looper thread such as the main thread.
     */
    static Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
        @Override
        public void handleMessage(android.os.Message msg) {
            // what 0 carries the JSON of a clock change, with id and time, posted by refresh. It
            // turns that into a full query that passes the id and time on to synchronizedSend.
            switch (msg.what) {
                case 0:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    try {
                        refresh("queryData", jsonObject.getString("id"), jsonObject.getString("time"));
                    } catch (JSONException e) {
                        CrashHandler.saveErrorLog(e);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Dispatches on substrings of content, and both checks run, so text containing both words
     * takes both paths. Nothing happens without a connected device. currentDate, in yyyy-MM-dd
     * form, is taken once and reused for the clock requests.
     */
    public static void refresh(String content, String updateClockId, String updateClockTime) {
        if (connectedDevice != null && connectedDevice.isConnected()) {
            String currentDate = TimeConversionUtils.dateToString(new Date(System.currentTimeMillis()), "yyyy-MM-dd");
            // Created here if needed, so the clock lookup below and the clear in synchronizedSend
            // never meet null.
            if (watchReminderDataBeans == null) {
                watchReminderDataBeans = new ArrayList<>();
            }
            if (content.contains("queryData")) {
                // The query only runs on API 26 and above, where the java.time classes used by
                // synchronizedSend exist. On older versions queryData does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    WidgetHttpUtil.HttpGetRemindList(currentDate, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String responseData;
                            // Both the HTTP status and the body's own code must be 200, and an
                            // empty body is skipped. Any other outcome leaves reminderDataBeans as
                            // it was and sends nothing. synchronizedSend runs on this callback
                            // thread, so its blocking per-medicine requests stay off the main
                            // thread, and an IOException from it propagates out of onResponse.
                            if (response.code() == 200) {
                                if (!(responseData = Objects.requireNonNull(response.body()).string()).isEmpty()) {
                                    ResponseBean<List<ReminderDataBean>> responseBean = GsonUtil.fromJsonArray(responseData, ReminderDataBean.class);
                                    if (responseBean != null && responseBean.getCode().equals("200")) {
                                        reminderDataBeans = responseBean.getData();
                                        synchronizedSend(updateClockId, updateClockTime);
                                    }
                                }
                            }
                        }
                    }, "");
                }
            }
            if (content.contains("clock")) {
                // A clock message is ignored while no entries exist yet, for example before the
                // first query finished. In that case it does not start a query either.
                if (watchReminderDataBeans != null && !watchReminderDataBeans.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        String id = jsonObject.getString("id");
                        String time = jsonObject.getString("time");
                        // An entry matches on both medicine id and time string, because one
                        // medicine yields one entry per take time. A non-numeric id throws
                        // NumberFormatException here, which the JSONException catch does not
                        // handle. The search holds synchronizedSend's lock, so it never sees the
                        // list while a refresh clears and refills it.
                        Optional<WatchReminderDataBean> matchingEntry;
                        synchronized (HuaweiLiteWatchPresenter.class) {
                            matchingEntry = watchReminderDataBeans.stream().filter(v -> v.id == Integer.parseInt(id) && v.time.equals(time)).findAny();
                        }
                        // When an entry is found, its clock state picks the request: a clocked
                        // entry is cancelled and an unclocked one is clocked in, so each message
                        // toggles the entry.
                        if (matchingEntry.isPresent()) {
                            WatchReminderDataBean dataBean = matchingEntry.get();
                            Callback callback = new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // The body is not read, so the response is closed at once.
                                    response.close();
                                    if (response.isSuccessful()) {
                                        // Removing pending messages first acts as a debounce.
                                        // Several toggles within 500 ms leave one delayed query,
                                        // built from the latest JSON. Posting through the handler
                                        // also moves that query onto the handler's thread. The web
                                        // page is told right away through clockInUpdate and does
                                        // not wait for the query.
                                        handler.removeCallbacksAndMessages(null);
                                        android.os.Message message = android.os.Message.obtain();
                                        message.what = 0;
                                        message.obj = jsonObject;
                                        handler.sendMessageDelayed(message, 500);
                                        Objects.requireNonNull(MainActivity.getMainActivity()).evaluateJavascript("javascript:clockInUpdate()");
                                    }
                                }
                            };
                            if (dataBean.isClock()) {
                                WidgetHttpUtil.cancelClock(currentDate, dataBean.getTime(), dataBean.getId(),
                                        callback, "");
                            } else {
                                WidgetHttpUtil.clock(currentDate, dataBean.getTime(), dataBean.getId(),
                                        callback, "");
                            }
                        } else {
                            // No match means the list no longer fits this id and time. A plain
                            // query rebuilds the list without clock ids, and the clock request
                            // itself is not sent.
                            refresh("queryData", null, null);
                        }
                    } catch (JSONException e) {
                        CrashHandler.saveErrorLog(e);
                    }
                }
            }

        }
    }

    /**
     * Being static synchronized, it holds the class lock that the lookup in refresh also takes, so
     * calls run one after another. It waits on one remaining-details response per reminder, so
     * callers must keep it off the main thread.
     */
    public static synchronized void synchronizedSend(String updateClockId, String updateClockTime) throws IOException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        String week = CalendarUtil.getTodayText(calendar.get(Calendar.DAY_OF_WEEK));
        String currentDate = TimeConversionUtils.dateToString(new Date(System.currentTimeMillis()), "yyyy-MM-dd");
        LocalDate now = LocalDate.now();

        // A null list, meaning no query result is stored, makes the watch receive clear.
        if (reminderDataBeans != null) {
            // 数据过滤 根据执行频率判断今天是否需要提醒
            reminderDataBeans = reminderDataBeans.stream().filter(v -> {
                String repeatWeekFrequency = v.getRepeatWeekFrequency(); // 周几提醒
                String repeatFrequencyText = v.getRepeatFrequency(); // 间隔多少天取药
                String remindTime = v.getRemindTime(); // 取药提醒时间
                String executeFrequency = v.getExecuteFrequency(); // 重复取药天数
                // A reminder without remindTime is always kept. Otherwise remindTime is parsed as
                // an ISO date, and a start date after today drops the reminder.
                if (remindTime != null) {
                    int repeatFrequency = 0;
                    if (repeatFrequencyText != null && !repeatFrequencyText.isEmpty()) {
                        repeatFrequency = Integer.parseInt(repeatFrequencyText);
                    }
                    LocalDate medicineDate = LocalDate.parse(remindTime);
                    if (medicineDate.isAfter(now)) { // 用药日期晚于今日则不提醒
                        return false;
                    }
                    // With an interval set, the day offset from the start date decides. Take
                    // repeatFrequency 2 and executeDays 3: the cycle is 5, so offset 7 gives 7 % 5
                    // = 2 < 3 and is kept, while offset 8 gives 3 and is dropped. Without
                    // executeDays it fires every repeatFrequency + 1 days, so repeatFrequency 2
                    // keeps offsets 0, 3 and 6.
                    if (repeatFrequency != 0) {
                        int executeDays = 0;
                        if (executeFrequency != null && !executeFrequency.isEmpty()) {
                            executeDays = Integer.parseInt(executeFrequency);
                        }
                        long between = ChronoUnit.DAYS.between(medicineDate, now);
                        if (executeDays != 0) {
                            return (int) (between % (repeatFrequency + executeDays)) < executeDays;
                        } else {
                            return (int) between % (repeatFrequency + 1) == 0;
                        }
                    } else {
                        // Without an interval, a weekday list keeps the reminder only if it
                        // contains today's weekday text from CalendarUtil. With no list either,
                        // the reminder is kept.
                        if (repeatWeekFrequency != null && !repeatWeekFrequency.isEmpty()) {
                            return repeatWeekFrequency.contains(week);
                        }
                    }
                }
                return true;
            }).collect(Collectors.toList());
            // Cleared before the empty check, so when clear goes to the watch, the lookup list in
            // refresh is empty too.
            watchReminderDataBeans.clear();

            if (reminderDataBeans.isEmpty()) {
                sendMessage("clear");
                return;
            }
            for (ReminderDataBean reminderDataBean : reminderDataBeans) {
                List<ClickListBean> clockList = reminderDataBean.getClockList();

                // getRemainingDetails returns a Response directly, so the loop waits for each
                // reply in turn. A failed request or an empty history leaves the reminder's
                // updateTime as the server sent it.
                Response remainingDetails = HttpUtil.INSTANCE.getRemainingDetails(String.valueOf(reminderDataBean.getMedicineId()));
                if (remainingDetails.isSuccessful()) {
                    ResponseBean<RemainingDetailBean> medicineCountBean = GsonUtil.fromJsonObject(
                            Objects.requireNonNull(remainingDetails.body()).string(), RemainingDetailBean.class);
                    if (medicineCountBean.getCode().equals("200")) {
                        RemainingDetailBean data = medicineCountBean.getData();
                        if (data != null) {
                            List<RemainingDetailBean.MedicineCountList> medicineCountList = data.getMedicineCountList();
                            if (medicineCountList != null && !medicineCountList.isEmpty()) {
                                // Only records whose remark is 吃药打卡 or 吃药取消打卡 count. Sorting by
                                // longTime in descending order puts the newest first, and its
                                // createTime becomes updateTime.
                                List<RemainingDetailBean.MedicineCountList> clockRecords = medicineCountList.stream().filter(v -> v.getRemark().equals("吃药打卡") || v.getRemark().equals("吃药取消打卡")).collect(Collectors.toList());
                                clockRecords.sort((o1, o2) -> o2.getLongTime().compareTo(o1.getLongTime()));
                                if (clockRecords.size() > 0) {
                                    reminderDataBean.setUpdateTime(clockRecords.get(0).getCreateTime());
                                }
                            }
                        }
                    }
                }
                // Reading the body closes it; an unsuccessful response is closed here.
                remainingDetails.close();

                // A takeTime with semicolons becomes one entry per time, with the dose at the same
                // position. For example, takeTime 08:00;20:00 with dose 1;2 gives (08:00, 1) and
                // (20:00, 2). When the dose has fewer parts, later times reuse the last part
                // found, so dose 1 gives 1 for both times.
                String takeTime = reminderDataBean.getTakeTime();
                if (takeTime.contains(";")) {
                    String[] times = takeTime.split(";");
                    String[] dose = reminderDataBean.getDose().split(";");
                    String nowDose = reminderDataBean.getDose();
                    for (int i = 0; i < times.length; i++) {
                        if (dose.length > i) {
                            nowDose = dose[i];
                        }

                        String time = times[i];
                        WatchReminderDataBean watchReminderDataBean = new WatchReminderDataBean();
                        watchReminderDataBean.setId(reminderDataBean.getId());
                        watchReminderDataBean.setMedicineName(reminderDataBean.getMedicineName());
                        watchReminderDataBean.setDose(nowDose);
                        watchReminderDataBean.setUnit(reminderDataBean.getUnit());
                        watchReminderDataBean.setNickName(reminderDataBean.getNickName());
                        watchReminderDataBean.setIsOneself(reminderDataBean.getIsOneself());
                        // The clock flag is true only if some clock record has today's date and
                        // exactly this time. The loop stops at the first match; otherwise the last
                        // comparison leaves it false. With no clock records the bean keeps its
                        // default.
                        for (ClickListBean clickListBean : clockList) {
                            String clockDate = clickListBean.getClockDate();
                            String clockTime = clickListBean.getClockTime();
                            boolean clock = currentDate.equals(clockDate) && clockTime.equals(time);
                            watchReminderDataBean.setClock(clock);
                            if (clock) {
                                break;
                            }
                        }
                        watchReminderDataBean.setTime(time);
                        // longTime is the HH:mm time converted by TimeConversionUtils. It is used
                        // only to sort the day's entries below.
                        watchReminderDataBean.setLongTime(TimeConversionUtils.StringToTime(time, "HH:mm"));
                        watchReminderDataBean.setUpdateTime(reminderDataBean.getUpdateTime());

                        watchReminderDataBeans.add(watchReminderDataBean);
                    }
                } else {
                    // A single takeTime gives one entry that carries the whole dose string. Its
                    // clock flag is found the same way as in the semicolon case.
                    WatchReminderDataBean watchReminderDataBean = new WatchReminderDataBean();
                    for (ClickListBean clickListBean : clockList) {
                        String clockDate = clickListBean.getClockDate();
                        String clockTime = clickListBean.getClockTime();
                        boolean clock = currentDate.equals(clockDate) && clockTime.equals(takeTime);
                        watchReminderDataBean.setClock(clock);
                        if (clock) {
                            break;
                        }
                    }
                    watchReminderDataBean.setId(reminderDataBean.getId());
                    watchReminderDataBean.setMedicineName(reminderDataBean.getMedicineName());
                    watchReminderDataBean.setDose(reminderDataBean.getDose());
                    watchReminderDataBean.setUnit(reminderDataBean.getUnit());
                    watchReminderDataBean.setNickName(reminderDataBean.getNickName());
                    watchReminderDataBean.setIsOneself(reminderDataBean.getIsOneself());
                    watchReminderDataBean.setTime(takeTime);
                    watchReminderDataBean.setLongTime(TimeConversionUtils.StringToTime(takeTime, "HH:mm"));
                    watchReminderDataBean.setUpdateTime(reminderDataBean.getUpdateTime());

                    watchReminderDataBeans.add(watchReminderDataBean);
                }
            }

            if (watchReminderDataBeans != null && !watchReminderDataBeans.isEmpty()) {
                // Sorting by longTime puts the entries in time-of-day order. The latest entry is
                // marked end, and each entry's index is the position where indexOf finds it in the
                // sorted list.
                watchReminderDataBeans.sort(Comparator.comparing(WatchReminderDataBean::getLongTime));
                watchReminderDataBeans.get(watchReminderDataBeans.size() - 1).setEnd(true);
                for (WatchReminderDataBean dataBean : watchReminderDataBeans) {
                    dataBean.setIndex(watchReminderDataBeans.indexOf(dataBean));
                }

                // Both branches send the same eleven-field list for each entry: id, index, clock
                // flag, medicine name, time, dose with unit appended, updateTime, nickName, number
                // of clocked entries, number of entries, and number of reminders due today. The
                // clock id and time only decide which branch runs.
                if (updateClockId != null && !updateClockId.isEmpty() && updateClockTime != null && !updateClockTime.isEmpty()) {
                    for (WatchReminderDataBean watchReminderDataBean : watchReminderDataBeans) {
                        List<String> dataList = new ArrayList<>();
                        dataList.add(String.valueOf(watchReminderDataBean.id));
                        dataList.add(String.valueOf(watchReminderDataBean.index));
                        dataList.add(String.valueOf(watchReminderDataBean.isClock));

                        dataList.add(watchReminderDataBean.medicineName);
                        dataList.add(watchReminderDataBean.time);
                        dataList.add(watchReminderDataBean.getDose() + watchReminderDataBean.unit);
                        dataList.add(watchReminderDataBean.updateTime);
                        dataList.add(watchReminderDataBean.nickName);
                        // The clocked count is recounted for every entry, so each message carries
                        // the same totals.
                        dataList.add(String.valueOf(watchReminderDataBeans.stream().filter(v -> v.isClock).count()));
                        dataList.add(String.valueOf(watchReminderDataBeans.size()));
                        dataList.add(String.valueOf(reminderDataBeans.size()));

                        // Each entry goes out as its own message, as the JSON text from
                        // GsonUtil.toJson.
                        sendMessage(GsonUtil.toJson(dataList));
                    }
                } else {
                    for (WatchReminderDataBean watchReminderDataBean : watchReminderDataBeans) {
                        List<String> dataList = new ArrayList<>();
                        dataList.add(String.valueOf(watchReminderDataBean.id));
                        dataList.add(String.valueOf(watchReminderDataBean.index));
                        dataList.add(String.valueOf(watchReminderDataBean.isClock));

                        dataList.add(watchReminderDataBean.medicineName);
                        dataList.add(watchReminderDataBean.time);
                        dataList.add(watchReminderDataBean.getDose() + watchReminderDataBean.unit);
                        dataList.add(watchReminderDataBean.updateTime);
                        dataList.add(watchReminderDataBean.nickName);
                        dataList.add(String.valueOf(watchReminderDataBeans.stream().filter(v -> v.isClock).count()));
                        dataList.add(String.valueOf(watchReminderDataBeans.size()));
                        dataList.add(String.valueOf(reminderDataBeans.size()));

                        sendMessage(GsonUtil.toJson(dataList));
                    }
                }
            } else {
                // An empty entry list makes the watch receive clear as well.
                sendMessage("clear");
            }
        } else {
            sendMessage("clear");
        }
    }

    /**
     * Registers a receiver on the connected device. Only messages of type 1 are read; they are
     * decoded with the platform default charset, which is UTF-8 on Android, and passed to refresh
     * without clock ids.
     */
    public static void receiveMessage() {
        Receiver receiver = new Receiver() {
            @Override
            public void onReceiveMessage(com.huawei.wearengine.p2p.Message message) {
                // 类型 1 为数据消息
                if (message.getType() == 1) {
                    byte[] data = message.getData();
                    String content = new String(data);
                    System.out.println("WRYCHH onReceiveMessage " + content);
                    refresh(content, null, null);
                }
            }
        };
        // Without a connected device nothing is registered, and messages from the watch go
        // unhandled until getDevice registers again.
        if (connectedDevice != null && connectedDevice.isConnected()) {
            p2pClient.registerReceiver(connectedDevice, receiver)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                        }
                    });
        }
    }
}
