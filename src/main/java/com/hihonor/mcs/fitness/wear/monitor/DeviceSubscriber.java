package com.hihonor.mcs.fitness.wear.monitor;

import com.hihonor.mcs.fitness.wear.api.monitor.MonitorListener;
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

    public HashMap<Integer, List<MonitorListener>> listeners;

    public boolean subscribed;

    public Object lock = new Object();

    /**
     * A list is created in advance for every known item type, so addListener and hasNoListeners
     * can look up the list without a null check for those types.
     */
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

    /**
     * The map itself is emptied as well, so calling addListener or hasNoListeners after this
     * throws NullPointerException.
     */
    public void clearListeners() {
        LogUtil.debug(TAG, "clearSubscribe");
        synchronized (lock) {
            Set<Map.Entry<Integer, List<MonitorListener>>> set = listeners.entrySet();
            for (Map.Entry<Integer, List<MonitorListener>> s : set) {
                s.getValue().clear();
            }
            listeners.clear();
        }
    }

    /**
     * ORs together the keys of the types that have listeners; this assumes each item type value is
     * a distinct bit flag.
     */
    public int getItemMask() {
        int itemMask = 0;
        synchronized (lock) {
            Set<Map.Entry<Integer, List<MonitorListener>>> set = this.listeners.entrySet();
            for (Map.Entry<Integer, List<MonitorListener>> s : set) {
                if (s.getValue().size() > 0) {
                    itemMask |= s.getKey();
                }
            }
        }
        return itemMask;
    }

    public void addListener(int type, MonitorListener l) {
        synchronized (lock) {
            this.listeners.get(type).add(l);
        }
    }

    /**
     * The type must be one of the item type values, otherwise the lookup returns null.
     */
    public boolean hasNoListeners(int type) {
        synchronized (lock) {
            return this.listeners.get(type).size() <= 0;
        }
    }

}
