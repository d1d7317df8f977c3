// Stand-in for the Huawei Health app and the watches bonded in it, which Wear Engine talks to (neither can be had
// here). A test or run hands it the watches, the permissions granted and the user's answer to a permission request,
// the ping answer and the watch apps installed, and delivers the watch's messages; it keeps what the app sends.
package com.huawei.wearengine;

import android.os.IBinder;

import com.huawei.hmf.tasks.Tasks;
import com.huawei.wearengine.auth.Permission;
import com.huawei.wearengine.device.Device;
import com.huawei.wearengine.p2p.Message;
import com.huawei.wearengine.p2p.Receiver;

import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public final class WearEngineStandIn {
    private static final List<Device> DEVICES = new CopyOnWriteArrayList<>();
    private static final Set<Permission> GRANTED = new CopyOnWriteArraySet<>();
    private static final Set<String> WATCH_APPS = new CopyOnWriteArraySet<>();
    private static final Set<String> FEATURES = new CopyOnWriteArraySet<>();
    private static final List<Map.Entry<Device, Receiver>> RECEIVERS = new CopyOnWriteArrayList<>();
    private static final List<Message> SENT = new CopyOnWriteArrayList<>();
    private static final Map<Integer, IBinder> SERVICES = new ConcurrentHashMap<>();
    private static volatile boolean userAllows;
    private static volatile int pingResult = 200;
    private static volatile int permissionRequests;

    private WearEngineStandIn() {
    }

    /**
     * A watch bonded in the Health app.
     */
    public static void addDevice(Device device) {
        DEVICES.add(device);
    }

    public static void grant(Permission... permissions) {
        GRANTED.addAll(Arrays.asList(permissions));
    }

    /**
     * What the user answers when the app requests permissions.
     */
    public static void setUserAllows(boolean allows) {
        userAllows = allows;
    }

    public static void setPingResult(int code) {
        pingResult = code;
    }

    public static void installWatchApp(String pkgName) {
        WATCH_APPS.add(pkgName);
    }

    /**
     * A feature the Health app supports (for example "is_support_ota").
     */
    public static void supportFeature(String feature) {
        FEATURES.add(feature);
    }

    /**
     * A service of the Health app, by the engine's service type (8: OTA).
     */
    public static void offerService(int type, IBinder binder) {
        SERVICES.put(type, binder);
    }

    /**
     * The watch app sends text: each receiver registered for the device gets it, on a worker thread as the
     * engine's callbacks come.
     */
    public static void receive(Device from, String text) {
        Message message = new Message.Builder().setPayload(text.getBytes(StandardCharsets.UTF_8)).build();
        for (Map.Entry<Device, Receiver> entry : RECEIVERS) {
            if (entry.getKey() == from) {
                Tasks.callInBackground(() -> {
                    entry.getValue().onReceiveMessage(message);
                    return null;
                });
            }
        }
    }

    /**
     * Texts of the data messages the app has sent, oldest first.
     */
    public static List<String> sentTexts() {
        List<String> texts = new ArrayList<>();
        for (Message message : SENT) {
            if (message.getType() == Message.MESSAGE_TYPE_DATA) {
                texts.add(new String(message.getData(), StandardCharsets.UTF_8));
            }
        }
        return texts;
    }

    public static int receiverCount() {
        return RECEIVERS.size();
    }

    /**
     * How often the user was asked for permissions.
     */
    public static int permissionRequests() {
        return permissionRequests;
    }

    public static void clearSent() {
        SENT.clear();
    }

    /**
     * Unbonds and disconnects every watch, drops grants, receivers and sent messages, and ends the engine's
     * service connection.
     */
    public static void reset() {
        for (Device device : DEVICES) {
            device.setConnected(false);
        }
        DEVICES.clear();
        GRANTED.clear();
        WATCH_APPS.clear();
        FEATURES.clear();
        SERVICES.clear();
        RECEIVERS.clear();
        SENT.clear();
        userAllows = false;
        pingResult = 200;
        permissionRequests = 0;
        c.e().release();
    }

    public static boolean isGranted(Permission permission) {
        return GRANTED.contains(permission);
    }

    public static boolean askUser(Permission[] permissions) {
        permissionRequests++;
        if (userAllows) {
            grant(permissions);
        }
        return userAllows;
    }

    public static List<Device> devices() {
        return DEVICES;
    }

    public static int pingResult() {
        return pingResult;
    }

    public static boolean isWatchAppInstalled(String pkgName) {
        return WATCH_APPS.contains(pkgName);
    }

    public static boolean supports(String feature) {
        return FEATURES.contains(feature);
    }

    public static IBinder service(int type) {
        return SERVICES.get(type);
    }

    public static void addReceiver(Device device, Receiver receiver) {
        RECEIVERS.add(new AbstractMap.SimpleImmutableEntry<>(device, receiver));
    }

    public static void keepSent(Device device, Message message) {
        SENT.add(message);
    }
}
