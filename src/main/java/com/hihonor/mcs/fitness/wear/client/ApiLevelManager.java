/*
 * Decides whether the connected health service is new enough for a named feature. A static table
 * maps each feature name to the minimum service API level it needs. isSupported looks the name up
 * and compares that minimum with the level held by the shared HealthServiceBinder. The lazily
 * created singleton also records its own client level, taken from the highest value in that table.
 */
package com.hihonor.mcs.fitness.wear.client;

import com.hihonor.mcs.fitness.wear.service.HealthServiceBinder;
import com.hihonor.mcs.fitness.wear.utils.LogUtil;
import com.hihonor.mcs.fitness.wear.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ApiLevelManager {
    private static final String TAG = "ApiLevelManager";

    /**
     * Minimum service level per feature name; filled once in the static block below and read by
     * both isSupported and getMaxApiLevel.
     */
    public static final ConcurrentHashMap<String, Integer> apiLevels = new ConcurrentHashMap<>();

    public static volatile ApiLevelManager instance;

    public int apiLevel = -1;

    public ApiLevelManager() {
        apiLevel = getMaxApiLevel();
    }

    static {
        apiLevels.put("auth_base", 1);
        apiLevels.put("connect_base", 1);
        apiLevels.put("device_base", 1);
        apiLevels.put("monitor_base", 1);
        apiLevels.put("notify_base", 1);
        apiLevels.put("p2p_base", 1);
        apiLevels.put("p2p_send_bytes_message", 2);
        apiLevels.put("p2p_message_register", 2);
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the second check inside the lock stops two threads from each creating
     * one.
     */
    public static ApiLevelManager getInstance() {
        if (instance == null) {
            synchronized (ApiLevelManager.class) {
                if (instance == null) {
                    instance = new ApiLevelManager();
                }
            }
        }
        return instance;
    }
    public boolean isSupported(String apiName) {
        boolean ret = true;
        if (StringUtil.isNullOrEmpty(apiName)) {
            LogUtil.error(TAG, "isSupported failed as apiName is null");
            return false;
        }
        // 获取到相关子业务的API LEVEL
        int supportApiLevel = apiLevels.get(apiName);
        // For example "p2p_message_register" needs 2, so a service reporting level 1 gets false
        // here, while every "_base" feature passes.
        if (HealthServiceBinder.getInstance().apiLevel < supportApiLevel) {
            LogUtil.error(TAG, "isSupported failed as health version is low");
            ret = false;
        }
        return ret;
    }

    /**
     * get max api level
     *
     * @return max api level
     */
    public final int getMaxApiLevel() {
        List<Integer> apiLevelValueList = new ArrayList<>(apiLevels.values());
        // The result never drops below 2; with the current table the largest value is 2, so the
        // result is 2.
        int maxApiLevel = Collections.max(apiLevelValueList);
        if (maxApiLevel < 2) {
            maxApiLevel = 2;
        }
        return maxApiLevel;
    }

}
