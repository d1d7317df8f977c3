/*
 * Connects the phone to a paired wearable through the wear kit clients and keeps it supplied with
 * today's medicine reminders. init creates the clients, then the calls run in order: permission
 * check, device availability, and the first connected bonded device, which gets a message receiver
 * and a ping. connectedDevice is the shared state that every send and refresh checks first. Text
 * from the watch enters refresh: "queryData" fetches today's reminders, and synchronizedSend
 * filters them, expands them into one entry per dose time and sends each entry as a JSON string
 * array. A clock message toggles the matching entry on the server and re-queries 500 ms later
 * through handler.
 */
package com.bradanix.medicinemanager.presenter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.blankj.utilcode.util.ToastUtils;
import com.hihonor.mcs.fitness.wear.WearKit;
import com.hihonor.mcs.fitness.wear.api.auth.AuthCallback;
import com.hihonor.mcs.fitness.wear.api.auth.AuthClient;
import com.hihonor.mcs.fitness.wear.api.auth.Permission;
import com.hihonor.mcs.fitness.wear.api.device.Device;
import com.hihonor.mcs.fitness.wear.api.device.DeviceClient;
import com.hihonor.mcs.fitness.wear.api.p2p.P2pClient;
import com.hihonor.mcs.fitness.wear.api.p2p.PingCallback;
import com.hihonor.mcs.fitness.wear.api.p2p.Receiver;
import com.hihonor.mcs.fitness.wear.api.p2p.SendCallback;
import com.hihonor.mcs.fitness.wear.task.OnFailureListener;
import com.hihonor.mcs.fitness.wear.task.OnSuccessListener;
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
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//荣耀轻量化穿戴设备展示服务
public class HonorLiteWatchPresenter {
    /**
     * Created in init; every other method dereferences these clients, so init must run before
     * anything else.
     */
    private static P2pClient p2pClient;
    private static DeviceClient deviceClient;
    private static AuthClient authClient;
    /**
     * First bonded device found connected in getDevice; null until then, and every sender
     * re-checks isConnected before using it.
     */
    private static Device connectedDevice;

    private static Context myContext;

    /**
     * Package name of the watch-side app, used as the p2p peer and for the install check.
     */
    private static String devicePkgName = "com.mvector.pillStewardLW";
    /**
     * Peer fingerprint given to the p2p client together with the package name.
     */
    private static String peerFingerPrint = "com.mvector.pillStewardLW_BOvcuWDlVx1eiYvF2Kazz45V9ShMJqc1XdmkAH7hd0MRO92J2TLD0eglbhtPCIypdlYN3Gb4x0Q4PInODVY7sUk=";




    /**
     * Creates the clients and points the p2p client at the watch app; the permission result
     * decides whether to look for devices at once or to request DEVICE_MANAGER first.
     */
    public static void init(Context context){
        myContext = context;
        deviceClient = WearKit.getDeviceClient(context);
        authClient = WearKit.getAuthClient(context);

        p2pClient = WearKit.getP2pClient(context);
        p2pClient.setPeerPkgName(devicePkgName);
        p2pClient.setPeerFingerPrint(peerFingerPrint);
        checkPermission(new AsyncCallback<Boolean>() {
            @Override
            public void onReceive(Boolean result) {
                // A null result counts as not granted and leads to a permission request.
                if(result != null && result){
                    hasAvailableDevices();
                }else {
                    requestPermission();
                }
            }
        });

    }
    //查询是否有可用设备
    public static void hasAvailableDevices() {
        // Only a true result continues to getDevice; false or a failed query ends the connection
        // chain.
        deviceClient.hasAvailableDevices().addOnSuccessListener(new OnSuccessListener<Boolean>() {
            @Override
            public void onSuccess(Boolean hasAvailableDevices) {
                if(hasAvailableDevices){
                    getDevice();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                System.out.println("WRYCHH 查询是否有可用设备任务执行失败 " + e.getMessage());
            }
        });
    }
//    查询权限是否授权
    public static void checkPermission(AsyncCallback<Boolean> asyncCallback) {
        Permission[]  PERMISSIONS = new Permission[]{Permission.DEVICE_MANAGER};
        authClient.checkPermissions(PERMISSIONS).addOnSuccessListener(permissionResult -> {
                    // Only DEVICE_MANAGER is checked, so index 0 holds its grant state.
                    Boolean result = permissionResult[0];
                    asyncCallback.onReceive(result);
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed check is reported as not granted, so init falls back to
                        // requesting the permission.
                        asyncCallback.onReceive(false);
                    }
                });
    }
//    授权
    public static void requestPermission() {
        // Granting the permission resumes the chain at hasAvailableDevices; on cancel nothing
        // further happens and no device gets connected.
        AuthCallback callback = new AuthCallback() {
            @Override
            public void onOk(Permission[] permission) {
                hasAvailableDevices();
            }

            @Override
            public void onCancel() {
            }
        };

        // PERMISSIONS 设备类型对应的权限列表
        Permission[]  PERMISSIONS = new Permission[]{Permission.DEVICE_MANAGER};
        authClient.requestPermissions(callback,PERMISSIONS).addOnSuccessListener(new OnSuccessListener<Void>() {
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
// 获取已经绑定的设备列表
    public static void getDevice() {
        List<Device> deviceList = new ArrayList<>();
        deviceClient.getBondedDevices().addOnSuccessListener(new OnSuccessListener<List<Device>>() {
            @Override
            public void onSuccess(List<Device> devices) {
                // Picks the first bonded device that reports itself connected; with none
                // connected, connectedDevice keeps its previous value.
                deviceList.addAll(devices);
                if(!deviceList.isEmpty()){
                    for(Device device:deviceList){
                        if (device.isConnected()){
                            connectedDevice = device;
                            // receiveMessage and inPing both read connectedDevice, which is why it
                            // is assigned before they are called.
                            receiveMessage();
                            System.out.println("WRYCHH 设备已连接 " + device.getName());
                            inPing();
                            break;
                        }
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });
    }
// 查询设备上是否安装了指定的应用程序
    public static void isAppInstalled() {
        // Reached after a ping result of 200; asks whether devicePkgName is installed on
        // connectedDevice.
        if(connectedDevice != null && connectedDevice.isConnected()){
            p2pClient.isAppInstalled(connectedDevice,devicePkgName).addOnSuccessListener(new OnSuccessListener<Boolean>() {
                @Override
                public void onSuccess(Boolean isInstalled) {
                    }
            }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });

        }
    }

// 验证设备是否可连通
    public static void inPing() {
        if(connectedDevice != null && connectedDevice.isConnected()){
            p2pClient.ping(connectedDevice, new PingCallback() {
                @Override
                public void onPingResult(int resultCode) {
                    System.out.println("PING " + resultCode);
                    // Only result code 200 leads on to the install check.
                    if(resultCode == 200){
                        isAppInstalled();
                    }
                }
            }).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void unused) {
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                }
            });
        }

    }

    /**
     * Sends the string as UTF-8 bytes with message type 1, the same type receiveMessage accepts;
     * with no connected device nothing is sent, and a failed send only shows a toast.
     */
    public static void sendMessage(String message){
        com.hihonor.mcs.fitness.wear.api.p2p.Message.Builder builder = new com.hihonor.mcs.fitness.wear.api.p2p.Message.Builder();
        builder.setPayload(message.getBytes(StandardCharsets.UTF_8));
        builder.setMessageType(1);
        com.hihonor.mcs.fitness.wear.api.p2p.Message data = builder.build();

        SendCallback sendCallback = new SendCallback() {
            @Override
            public void onSendResult(int resultCode) {
                System.out.println("WRYCHH 发送消息结果 " + resultCode);
            }
            @Override
            public void onSendProgress(long progress) {

            }
        };
        if(connectedDevice != null && connectedDevice.isConnected()){
            if(data != null){
                p2pClient.send(connectedDevice, data, sendCallback)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unused) {
                                System.out.println("WRYCHH 发送消息成功 ");
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                ToastUtils.showShort("发送失败 ");
                            }
                        });
            }
        }

     }

    /**
     * Today's reminders from the server, replaced in refresh and narrowed by synchronizedSend's
     * date filter.
     */
    private static volatile List<ReminderDataBean> reminderDataBeans;

    /**
     * Entries sent to the watch, one per dose time and sorted by time; refresh looks clock
     * requests up here by id and time.
     */
    private static volatile List<WatchReminderDataBean> watchReminderDataBeans;

    /**
     * Bound to the looper of the thread that loads this class; message 0 carries the clock JSON,
     * and its id and time are passed to a fresh query.
     */
    static Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                JSONObject jsonObject = (JSONObject) msg.obj;
                try {
                    refresh("queryData",jsonObject.getString("id"),jsonObject.getString("time"));
                } catch (JSONException e) {
                    CrashHandler.saveErrorLog(e);
                }
            }
        }
    };
    /**
     * Acts on text from the watch or from handler: text containing "queryData" reloads and resends
     * today's list, and text containing "clock" must be JSON with id and time and toggles that
     * entry's clock-in. Nothing happens without a connected device.
     */
    public static void refresh(String message,String id,String time){
        if(connectedDevice == null || !connectedDevice.isConnected()){
            return;
        }

        String today = TimeConversionUtils.dateToString(new Date(System.currentTimeMillis()), "yyyy-MM-dd");
        // Created on first use so the clock branch and synchronizedSend have a list to search or
        // clear.
        if(watchReminderDataBeans == null){
            watchReminderDataBeans = new ArrayList<>();
        }

            //            查询今日提醒
            if(message.contains("queryData") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // The java.time calls in synchronizedSend need API 26, hence the O check; the request
            // is asynchronous and completes on the OkHttp callback thread.
            WidgetHttpUtil.HttpGetRemindList(today,new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Both the HTTP status and the body's code must be 200 before the stored list
                    // is replaced.
                    if (response.code() == 200) {
                        String data = response.body().string();
                        if(!data.isEmpty()){

                                ResponseBean<List<ReminderDataBean>> responseBean = GsonUtil.fromJsonArray(data, ReminderDataBean.class);
                                if(responseBean != null && responseBean.getCode().equals("200")){
                                    reminderDataBeans = responseBean.getData();

                                        // Runs on the callback thread, where synchronizedSend's
                                        // blocking per-medicine requests are allowed; id and time
                                        // are passed through unchanged.
                                        synchronizedSend(id,time);

                                }
                        }
                    }
                }
            },"");
        }
        //打卡
        if(message.contains("clock") && watchReminderDataBeans != null && !watchReminderDataBeans.isEmpty()){
            // A clock message is only acted on once a list has been built; text that does not
            // parse as JSON ends in the logged JSONException.
            try {
                JSONObject jsonObject = new JSONObject(message);
                String watchId = jsonObject.getString("id");
                String watchTime = jsonObject.getString("time");
                // Matches the watch's id and time against the entry it was sent; parseInt throws
                // NumberFormatException if the id is not numeric. The search holds synchronizedSend's
                // lock, so it never sees the list while a refresh clears and refills it.
                Optional<WatchReminderDataBean> optionalWatchReminderDataBean;
                synchronized (HonorLiteWatchPresenter.class) {
                    optionalWatchReminderDataBean = watchReminderDataBeans.stream().filter(it -> it.id == Integer.parseInt(watchId) && it.time.equals(watchTime)).findAny();
                }
                if(optionalWatchReminderDataBean.isPresent()){
                    WatchReminderDataBean clockBean = optionalWatchReminderDataBean.get();
                    okhttp3.Callback callback = new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body is not read, so the response is closed at once.
                            response.close();
                            if(response.isSuccessful()){
                                // Pending messages are cleared first, so several toggles within
                                // 500 ms lead to a single re-query.
                                handler.removeCallbacksAndMessages(null);
                                Message msg = Message.obtain();
                                msg.what = 0;
                                msg.obj = jsonObject;
                                handler.sendMessageDelayed(msg, 500);

                                // Tells the web page in MainActivity to update its clock-in
                                // display.
                                MainActivity mainActivity = MainActivity.getMainActivity();
                                mainActivity.evaluateJavascript("javascript:clockInUpdate()");
                            }
                        }
                    };
                    // The entry's current state sets the direction: a clocked entry is cancelled,
                    // any other is clocked in, both for today's date and the entry's time.
                    if(clockBean.isClock()){
                        WidgetHttpUtil.cancelClock(today,clockBean.getTime(),clockBean.getId(),callback,"");
                    }else {
                        WidgetHttpUtil.clock(today,clockBean.getTime(),clockBean.getId(),callback,"");
                    }
                }else {
                    // With no matching entry, the whole list is fetched and resent instead.
                    refresh("queryData", null, null);
                }

            } catch (JSONException e) {
                CrashHandler.saveErrorLog(e);
            }
        }



    }

    /**
     * Holds the class lock, which also guards the entry search in refresh; it blocks on one
     * network request per reminder, so it must not run on the main thread.
     */
    public static synchronized void synchronizedSend(String id, String time) throws IOException {
        Calendar myCalendar = Calendar.getInstance();
        myCalendar.setTime(new Date());
        // Text for today's day of week, matched against repeatWeekFrequency below.
        String week = CalendarUtil.getTodayText(myCalendar.get(Calendar.DAY_OF_WEEK));
        String today = TimeConversionUtils.dateToString(new Date(System.currentTimeMillis()), "yyyy-MM-dd");

        LocalDate todayDate = LocalDate.now();

        // With no reminders loaded, the watch is told to "clear".
        if(reminderDataBeans == null){
            sendMessage("clear");
            return;
        }
        reminderDataBeans = reminderDataBeans.stream().filter(item -> {
            String repeatWeekFrequency = item.getRepeatWeekFrequency();
            String cycleDayStr = item.getRepeatFrequency();
            String startDateStr = item.getRemindTime();
            String suspend = item.getExecuteFrequency();
            // Reminders without a start date are always kept; a start date must be ISO yyyy-MM-dd
            // and the frequency fields must be numeric, or parsing throws.
            if (startDateStr != null) {
                int cycleDay = 0;
                int suspendDay = 0;
                if (cycleDayStr != null && !cycleDayStr.isEmpty()) {
                    cycleDay = Integer.parseInt(cycleDayStr);
                }
                LocalDate startDate = LocalDate.parse(startDateStr);
                if(startDate.isAfter(todayDate)){
                    //                    没到开始时间
                    return false;
                }
                // A non-zero repeatFrequency makes the reminder cyclic, and the week rule below is
                // then skipped.
                if (cycleDay != 0) {
                    //                    有周期情况 判断有无暂停周期
                    if (suspend != null && !suspend.isEmpty()) {
                        suspendDay = Integer.parseInt(suspend);
                    }
                    if (suspendDay != 0) {
                        long diff = ChronoUnit.DAYS.between(startDate,todayDate);
                        // Keeps the first suspendDay days of each (cycleDay + suspendDay)-day
                        // period: with cycle 3 and suspend 2, day 6 gives 6 % 5 = 1 and is kept,
                        // while day 7 gives 2 and is dropped.
                        long r = diff % (cycleDay + suspendDay);
                        return r < suspendDay;
                    }
                    //                    没有暂停周期，唯1周期
                    long diff = ChronoUnit.DAYS.between(startDate,todayDate);
                    // Without a second number the reminder falls on every (cycleDay + 1)th day
                    // from the start: with cycle 2, days 0, 3 and 6 are kept.
                    long r = diff % (cycleDay + 1);
                    return r == 0;
                }
                // Non-cyclic reminders with a week list are kept only on listed days; an empty or
                // absent list means every day.
                if (repeatWeekFrequency != null && !repeatWeekFrequency.isEmpty() && !repeatWeekFrequency.contains(week)) {
                    return false;
                }
                //                    按周提醒一周几天
                return true;
            }
            return true;
        }).collect(Collectors.toList());
        // The sent list is rebuilt from scratch on every call, under the class lock.
        watchReminderDataBeans.clear();
        if(reminderDataBeans.isEmpty()){
            sendMessage("clear");
        }else {
            for(ReminderDataBean reminderDataBean:reminderDataBeans){
                List<ClickListBean> clickListBeans = reminderDataBean.getClockList();
                // Synchronous request per medicine; its newest clock-in or clock-cancel record
                // becomes the reminder's updateTime.
                Response response = HttpUtil.INSTANCE.getRemainingDetails(String.valueOf(reminderDataBean.getMedicineId()));
                if (response.isSuccessful()) {
                    String data = response.body().string();
                    ResponseBean<RemainingDetailBean> responseBean = GsonUtil.fromJsonObject(data, RemainingDetailBean.class);
                    if (responseBean.getCode().equals("200")){
                        RemainingDetailBean remainingDetailBean = responseBean.getData();
                        if(remainingDetailBean != null){
                            List<RemainingDetailBean.MedicineCountList> countLists = remainingDetailBean.getMedicineCountList();
                            if(countLists != null && !countLists.isEmpty()){
                                // Only clock-in and clock-cancel records count; after the sort,
                                // index 0 holds the one with the largest longTime.
                                List<RemainingDetailBean.MedicineCountList> clockRecords = countLists.stream().filter(count -> count.getRemark().equals("吃药打卡") || count.getRemark().equals("吃药取消打卡")).collect(Collectors.toList());
//                                倒序
                                clockRecords.sort((count1,count2)->count2.getLongTime().compareTo(count1.getLongTime()));
                                if(clockRecords.size() > 0){
                                    reminderDataBean.setUpdateTime(clockRecords.get(0).getCreateTime());
                                }
                            }
                        }
                    }
                }
                // Reading the body closes it; an unsuccessful response is closed here.
                response.close();
                String times = reminderDataBean.getTakeTime();
                // Times separated by ";" become one entry each, with doses paired by position: for
                // "08:00;12:00;18:00" and dose "1;2" the doses are 1, 2 and 2, because a missing
                // dose keeps the previous one.
                if(times.contains(";")){
                    String[] timeListStr = times.split(";");
                    String[] doseListStr = reminderDataBean.getDose().split(";");
                    String dose = reminderDataBean.getDose();
                    for(int i = 0 ;i<timeListStr.length;i++){
                        if(doseListStr.length > i){
                            dose = doseListStr[i];
                        }
                        String entryTime = timeListStr[i];
                        WatchReminderDataBean watchReminderDataBean = new WatchReminderDataBean();
                        watchReminderDataBean.setId(reminderDataBean.getId());
                        watchReminderDataBean.setMedicineName(reminderDataBean.getMedicineName());
                        watchReminderDataBean.setDose(dose);
                        watchReminderDataBean.setUnit(reminderDataBean.getUnit());
                        watchReminderDataBean.setNickName(reminderDataBean.getNickName());
                        watchReminderDataBean.setIsOneself(reminderDataBean.getIsOneself());

                        // An entry counts as clocked when any of today's clock records has its
                        // time; the loop stops at the first match so a later record cannot reset
                        // the flag, and an empty clock list leaves setClock uncalled.
                        for(ClickListBean clickListBean:clickListBeans){
                            String clockDate = clickListBean.getClockDate();
                            String clockTime = clickListBean.getClockTime();
                            boolean isClock = false;
                            if(today.equals(clockDate)){
                                isClock = clockTime.equals(entryTime);
                            }
//                    打卡信息
                            watchReminderDataBean.setClock(isClock);
                            if(isClock){
                                break;
                            }
                        }
                        watchReminderDataBean.setTime(entryTime);
                        // Time parsed with pattern HH:mm, used as the sort key below.
                        watchReminderDataBean.setLongTime(TimeConversionUtils.StringToTime(entryTime, "HH:mm"));
                        watchReminderDataBean.setUpdateTime(reminderDataBean.getUpdateTime());
                        watchReminderDataBeans.add(watchReminderDataBean);
                    }
                }else{
                    // A single time gives one entry, with the same clock-in rule as above.
                    WatchReminderDataBean watchReminderDataBean = new WatchReminderDataBean();
                    for(ClickListBean clickListBean:clickListBeans){
                        String clockDate = clickListBean.getClockDate();
                        String clockTime = clickListBean.getClockTime();
                        boolean isClock = false;
                        if(today.equals(clockDate)){
                            isClock = clockTime.equals(times);
                        }
//                    打卡信息
                        watchReminderDataBean.setClock(isClock);
                        if(isClock){
                            break;
                        }
                    }
                    watchReminderDataBean.setId(reminderDataBean.getId());
                    watchReminderDataBean.setMedicineName(reminderDataBean.getMedicineName());
                    watchReminderDataBean.setDose(reminderDataBean.getDose());
                    watchReminderDataBean.setUnit(reminderDataBean.getUnit());
                    watchReminderDataBean.setNickName(reminderDataBean.getNickName());
                    watchReminderDataBean.setIsOneself(reminderDataBean.getIsOneself());
                    watchReminderDataBean.setTime(times);
                    watchReminderDataBean.setLongTime(TimeConversionUtils.StringToTime(times, "HH:mm"));
                    watchReminderDataBean.setUpdateTime(reminderDataBean.getUpdateTime());
                    watchReminderDataBeans.add(watchReminderDataBean);

                }
            }
            if(watchReminderDataBeans != null && !watchReminderDataBeans.isEmpty()) {
                // Entries are ordered by time of day, the last one is flagged end, and each gets
                // its position in that order as index.
                watchReminderDataBeans.sort(Comparator.comparing(WatchReminderDataBean::getLongTime));
                watchReminderDataBeans.get(watchReminderDataBeans.size() - 1).setEnd(true);
                for(WatchReminderDataBean watchReminderDataBean:watchReminderDataBeans){
                    watchReminderDataBean.setIndex(watchReminderDataBeans.indexOf(watchReminderDataBean));
                }

                // Whether or not id and time are given, each entry goes out as its own message: a
                // JSON array of id, index, clock flag, name, time, dose with unit, updateTime and
                // nickname, then the clocked count, the entry count and the reminder count; three
                // entries with one clocked end in "1", "3".
                if (id == null || id.isEmpty() || time == null || time.isEmpty()) {
                    for (WatchReminderDataBean watchReminderDataBean : watchReminderDataBeans) {
                        List<String> strings = new ArrayList<>();
                        strings.add(String.valueOf(watchReminderDataBean.id));
                        strings.add(String.valueOf(watchReminderDataBean.index));
                        strings.add(String.valueOf(watchReminderDataBean.isClock));
                        strings.add(watchReminderDataBean.medicineName);
                        strings.add(watchReminderDataBean.time);
                        strings.add(watchReminderDataBean.getDose() + watchReminderDataBean.unit);
                        strings.add(watchReminderDataBean.updateTime);
                        strings.add(watchReminderDataBean.nickName);
                        strings.add(String.valueOf(watchReminderDataBeans.stream().filter(it -> it.isClock).count()));
                        strings.add(String.valueOf(watchReminderDataBeans.size()));
                        strings.add(String.valueOf(reminderDataBeans.size()));
                        sendMessage(GsonUtil.toJson(strings));
                    }
                } else {
                    for (WatchReminderDataBean watchReminderDataBean : watchReminderDataBeans) {
                        List<String> strings = new ArrayList<>();
                        strings.add(String.valueOf(watchReminderDataBean.id));
                        strings.add(String.valueOf(watchReminderDataBean.index));
                        strings.add(String.valueOf(watchReminderDataBean.isClock));
                        strings.add(watchReminderDataBean.medicineName);
                        strings.add(watchReminderDataBean.time);
                        strings.add(watchReminderDataBean.getDose() + watchReminderDataBean.unit);
                        strings.add(watchReminderDataBean.updateTime);
                        strings.add(watchReminderDataBean.nickName);
                        strings.add(String.valueOf(watchReminderDataBeans.stream().filter(it -> it.isClock).count()));
                        strings.add(String.valueOf(watchReminderDataBeans.size()));
                        strings.add(String.valueOf(reminderDataBeans.size()));
                        sendMessage(GsonUtil.toJson(strings));
                    }
                }
            }else {
                sendMessage("clear");
            }
        }

    }

    /**
     * Registers a receiver on connectedDevice only when it is connected; type-1 payloads are
     * decoded with the platform default charset and passed to refresh as the command, either text
     * containing "queryData" or the clock JSON.
     */
    public static void receiveMessage() {
        Receiver receiver = new Receiver() {
            @Override
            public void onReceiveMessage(com.hihonor.mcs.fitness.wear.api.p2p.Message message) {
                if (message.getType() == 1) {
                    // 消息内容
                    byte[] data = message.getData();
                    String content = new String(data);
                    System.out.println("WRYCHH onReceiveMessage " + content);
                    refresh(content,null,null);
                }
            }
        };
        if(connectedDevice != null && connectedDevice.isConnected()){
            p2pClient.registerReceiver(connectedDevice, receiver)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {

                        }
                    }).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {

                        }
                    });
        }


    }
}
