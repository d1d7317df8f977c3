/*
 * Keeps, for one device, the monitor listeners registered per item type and delivers incoming
 * monitor events to them. The constructor creates an empty list for each type value in
 * MonitorClientImpl.itemTypes. Listeners are added per type, and getItemMask ORs the types that
 * have listeners into a single mask. MonitorCallback parses each service callback, drops events
 * for other devices, maps the type number back to its item name and calls every listener for that
 * type. All access to the listener map goes through the shared lock object.
 */
package com.hihonor.mcs.fitness.wear.monitor;

import com.hihonor.mcs.fitness.wear.api.monitor.MonitorData;
import com.hihonor.mcs.fitness.wear.api.monitor.MonitorItem;
import com.hihonor.mcs.fitness.wear.api.monitor.MonitorListener;
import com.hihonor.mcs.fitness.wear.api.monitor.MonitorResponse;
import com.hihonor.mcs.fitness.wear.service.DeviceCallback;
import com.hihonor.mcs.fitness.wear.service.Response;
import com.hihonor.mcs.fitness.wear.utils.JsonUtil;
import com.hihonor.mcs.fitness.wear.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 成员函数加锁，已保证线程安全
 *
 */
public class DeviceSubscriber {
    private static final String TAG = "DeviceSubscriber";

    public String deviceId;

    /**
     * Keyed by item type value; each list is created up front, so get() for a type from itemTypes
     * finds a list until clearListeners runs.
     */
    public HashMap<Integer, List<MonitorListener>> listeners;

    public boolean subscribed;

    /**
     * Guards listeners, including the callback's iteration, so adding a listener never interleaves
     * with delivery.
     */
    public Object lock = new Object();

    public DeviceSubscriber(String deviceId) {
        this.deviceId = deviceId;
        this.listeners = new HashMap<>();
        this.subscribed = false;

        synchronized (lock) {
            Set<Map.Entry<String, Integer>> entries = MonitorClientImpl.itemTypes.entrySet();
            for (Map.Entry<String, Integer> e : entries) {
                listeners.put(e.getValue(), new ArrayList<MonitorListener>());
            }
        }
    }

    public static String getTag() {
        return TAG;
    }

    public void clearListeners() {
        LogUtil.debug(TAG, "clearSubscribe");
        synchronized (lock) {
            Set<Map.Entry<Integer, List<MonitorListener>>> set = listeners.entrySet();
            for (Map.Entry<Integer, List<MonitorListener>> s : set) {
                s.getValue().clear();
            }
            // The lists are emptied and then the keys themselves removed, so after this call the
            // map holds no types at all.
            listeners.clear();
        }
    }

    public int getItemMask() {
        int itemMask = 0;
        synchronized (lock) {
            Set<Map.Entry<Integer, List<MonitorListener>>> set = this.listeners.entrySet();
            for (Map.Entry<Integer, List<MonitorListener>> s : set) {
                if (s.getValue().size() > 0) {
                    // Type values are combined as bit flags: with listeners on types 1 and 4 the
                    // mask is 5, and types with empty lists add nothing.
                    itemMask |= s.getKey();
                }
            }
        }
        return itemMask;
    }

    public void addListener(int type, MonitorListener l) {
        synchronized (lock) {
            // The type must be one of the keys created in the constructor.
            this.listeners.get(type).add(l);
        }
    }

    public boolean hasNoListeners(int type) {
        synchronized (lock) {
            return this.listeners.get(type).size() <= 0;
        }
    }

    /**
     * 设备回调类将function 传递封装
     *
     * Routes the service's monitor callbacks to the listeners registered on this subscriber.
     */
    public class MonitorCallback implements DeviceCallback {
        @Override
        public void onDeviceCallback(int errorCode, String json) {
            LogUtil.debug(TAG, "onDeviceCallback recieve response");
            Response rsp = JsonUtil.fromJson(json, Response.class);
            if (rsp.getData() == null) {
                LogUtil.error(TAG, "response data is null");
                return;
            }

            MonitorResponse monitor = JsonUtil.fromJson(rsp
                .getData().toString(), MonitorResponse.class);
            // Events for any other device id are ignored, since this callback serves only its
            // enclosing subscriber's device.
            if (!monitor.getDevId().equals(deviceId)) {
                LogUtil.error(TAG, "device not same");
                return;
            }

            int itemType = monitor.getItemType();
            MonitorItem monitorItem = null;

            // Reverse lookup from type number to item name; the first matching entry wins, and an
            // unknown type drops the event.
            Set<Map.Entry<String, Integer>> set = MonitorClientImpl.itemTypes
                .entrySet();
            for (Map.Entry<String, Integer> entry : set) {
                if (entry.getValue().intValue() == itemType) {
                    monitorItem = new MonitorItem(entry.getKey());
                    break;
                }
            }
            if (monitorItem == null) {
                LogUtil.error(TAG, "not find monitorItem");
                return;
            }

            // Only the value from the event is carried over; the other MonitorData fields are
            // fixed here.
            MonitorData monitorData = new MonitorData(false, monitor.getValue(),
                "", null);

            synchronized (lock) {
                if (listeners.get(itemType).size() > 0) {
                    for (MonitorListener listener : listeners
                        .get(itemType)) {
                        // Each listener is called inside its own catch, so one throwing listener
                        // does not stop delivery to the rest; all of them run while the lock is
                        // held.
                        try {
                            listener.onChanged(rsp.getErrorCode(), monitorItem,
                                monitorData);
                        } catch (Exception e) {
                            LogUtil.error(TAG, "call MonitorListener error");
                        }
                    }
                }
            }
        }
    }
}
