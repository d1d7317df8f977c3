package honorhealth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hihonor.healthservice.FileRequest;
import com.hihonor.healthservice.IDeviceManagerExt;
import com.hihonor.healthservice.IDeviceResponseCallback;
import com.hihonor.healthservice.IFileRequestCallback;
import com.hihonor.healthservice.IHealthService;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the Honor Health app (package com.hihonor.health) and one Honor watch paired with
 * it, for tests and runs on Robolectric: the app's Wear Kit service (action
 * com.hihonor.healthservice.action.MAIN, extension binder com.hihonor.healthservice.IWearKitExt),
 * answering the device commands Wear Kit's HealthServiceProxy sends, and the watch with its peer
 * app, which keeps the texts it is sent and hands the phone the texts given to watchSends.
 * Commands: reqId = module << 8 | sub; answers are {"errorCode", "data"}, 100000 = success.
 * No file transfers or notifications: those commands answer error 1.
 */
public class HonorHealthApp extends IHealthService.Stub {
    public static final String PACKAGE = "com.hihonor.health";

    public static final String ACTION = "com.hihonor.healthservice.action.MAIN";

    /** What the watch's peer app answers a ping or an install check with. */
    public static final int PEER_NOT_INSTALLED = 200;

    public static final int PEER_RUNNING = 202;

    /** What the watch's peer app answers a delivered message with. */
    public static final int PEER_RECEIVED = 207;

    /** The service's code for a command to a watch that is not connected. */
    public static final int DEVICE_NOT_CONNECTED = 2006;

    private static final int OK = 100000;

    public final String watchUuid = "honor-watch-1";

    /** The service's API level; Wear Kit refuses what needs a higher one. */
    public volatile int apiLevel = 2;

    public volatile boolean watchConnected = true;

    public volatile boolean watchAppInstalled = true;

    /** The user's answer in the app's permission dialog. */
    public volatile boolean userGrants = true;

    public final List<String> granted = new CopyOnWriteArrayList<>();

    /** The texts the watch's peer app received, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    /** Phone apps' receivers by reqId (its sub-command is the payload encoding), with their device. */
    private final Map<Integer, Registration> receivers = new ConcurrentHashMap<>();

    private final IDeviceManagerExt.Stub ext = new Ext();

    /**
     * Installs the app on the Robolectric device: its service answers the action, and binding it
     * gives this binder.
     */
    public static HonorHealthApp install(Application app) {
        HonorHealthApp standIn = new HonorHealthApp();
        ComponentName service = new ComponentName(PACKAGE, PACKAGE + ".WearKitService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(ACTION));
        shadowOf(app).setComponentNameAndServiceForBindService(service, standIn);
        return standIn;
    }

    @Override
    public IBinder getBinder(String name) {
        return "com.hihonor.healthservice.IWearKitExt".equals(name) ? ext : null;
    }

    public boolean hasReceiver() {
        return !receivers.isEmpty();
    }

    /** The watch's peer app sends a text to the phone app's registered receivers. */
    public void watchSends(String text) throws RemoteException {
        for (Map.Entry<Integer, Registration> entry : receivers.entrySet()) {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            JSONObject msg = new JSONObject();
            msg.put("cmdType", 1);
            msg.put("payload", (entry.getKey() & 0xff) == 107
                    ? Base64.getEncoder().encodeToString(bytes) : text);
            entry.getValue().callback.onSuccess(entry.getValue().deviceId, entry.getKey(), msg.toJSONString());
        }
    }

    private static String answer(int errorCode, Object data) {
        JSONObject rsp = new JSONObject();
        rsp.put("errorCode", errorCode);
        rsp.put("data", data);
        return rsp.toJSONString();
    }

    private static String peer(int response) {
        JSONObject msg = new JSONObject();
        msg.put("response", response);
        return answer(OK, msg);
    }

    private JSONArray permissions(String names, boolean grant) {
        JSONArray result = new JSONArray();
        for (Object name : JSON.parseArray(names)) {
            if (grant && !granted.contains(name)) {
                granted.add((String) name);
            }
            result.add(granted.contains(name));
        }
        return result;
    }

    private static final class Registration {
        final String deviceId;

        final IDeviceResponseCallback callback;

        Registration(String deviceId, IDeviceResponseCallback callback) {
            this.deviceId = deviceId;
            this.callback = callback;
        }
    }

    private final class Ext extends IDeviceManagerExt.Stub {
        @Override
        public String getDeviceInfo(String deviceId, int reqId, String data) {
            switch (reqId >> 8) {
                case 1001:
                    return answer(OK, (reqId & 0xff) == 2 ? permissions(data, false) : null);
                case 1002:
                    if ((reqId & 0xff) == 3) {
                        return answer(OK, watchConnected);
                    }
                    JSONObject watch = new JSONObject();
                    watch.put("uuid", watchUuid);
                    watch.put("name", "HONOR Watch");
                    watch.put("connected", watchConnected);
                    watch.put("capability", 7);
                    JSONArray devices = new JSONArray();
                    devices.add(watch);
                    return answer(OK, devices);
                case 1003:
                    return answer(OK, apiLevel);
                case 1004:
                    return p2p(reqId & 0xff, JSON.parseObject(data));
                default:
                    return answer(1, null);
            }
        }

        private String p2p(int sub, JSONObject msg) {
            if (!watchConnected) {
                return answer(DEVICE_NOT_CONNECTED, null);
            }
            switch (sub) {
                case 1:
                case 106:
                    if (!watchAppInstalled) {
                        return peer(PEER_NOT_INSTALLED);
                    }
                    String payload = msg.getString("payload");
                    received.add(sub == 106
                            ? new String(Base64.getDecoder().decode(payload), StandardCharsets.UTF_8) : payload);
                    return peer(PEER_RECEIVED);
                case 102:
                    receivers.clear();
                    return answer(OK, null);
                case 103:
                case 105:
                    return peer(watchAppInstalled ? PEER_RUNNING : PEER_NOT_INSTALLED);
                default:
                    return answer(1, null);
            }
        }

        @Override
        public int postDeviceCmd(String deviceId, int reqId, String data, IDeviceResponseCallback callback)
                throws RemoteException {
            if (reqId == (1001 << 8 | 3)) {
                callback.onSuccess(deviceId, reqId, permissions(data, userGrants).toJSONString());
                return 0;
            }
            if (reqId >> 8 == 1004 && ((reqId & 0xff) == 101 || (reqId & 0xff) == 107)) {
                if (!watchConnected) {
                    return DEVICE_NOT_CONNECTED;
                }
                receivers.put(reqId, new Registration(deviceId, callback));
                return 0;
            }
            return 1;
        }

        @Override
        public int sendFileRequest(String deviceId, int fileType, FileRequest request, IFileRequestCallback callback) {
            return 1;
        }

        @Override
        public int sendFileRequestList(String deviceId, int fileType, List<FileRequest> requests, String data,
                IFileRequestCallback callback) {
            return 1;
        }

        @Override
        public int checkDevice(String deviceId, int status) {
            return 1;
        }
    }
}
