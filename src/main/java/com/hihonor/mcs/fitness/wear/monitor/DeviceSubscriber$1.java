package com.hihonor.mcs.fitness.wear.monitor;

import com.hihonor.mcs.fitness.wear.api.monitor.MonitorData;
import com.hihonor.mcs.fitness.wear.api.monitor.MonitorItem;
import com.hihonor.mcs.fitness.wear.api.monitor.MonitorListener;
import com.hihonor.mcs.fitness.wear.api.monitor.MonitorResponse;
import com.hihonor.mcs.fitness.wear.service.DeviceCallback;
import com.hihonor.mcs.fitness.wear.service.Response;
import com.hihonor.mcs.fitness.wear.utils.JsonUtil;
import com.hihonor.mcs.fitness.wear.utils.LogUtil;

import java.util.Map;
import java.util.Set;

/**
 * 设备回调类将function 传递封装
 *
 */
public class DeviceSubscriber$1 implements DeviceCallback {
  /**
   * Routes the service's monitor callbacks to the listeners registered on one subscriber.
   */
  public final DeviceSubscriber subscriber;
  public DeviceSubscriber$1(DeviceSubscriber deviceSubscriber) {
    this.subscriber = deviceSubscriber;
  }

  @Override
  public void onDeviceCallback(int errorcode, String str) {
    LogUtil.debug(DeviceSubscriber.getTag(), "onDeviceCallback recieve response");
    // Assumes the parsed response and the decoded monitor data are not null; only a null data
    // field is handled.
    Response rsp = JsonUtil.fromJson(str, Response.class);
    if (rsp.getData() == null) {
      LogUtil.error(DeviceSubscriber.getTag(), "response data is null");
      return;
    }

    MonitorResponse monitor = (MonitorResponse)JsonUtil.fromJson(rsp
        .getData().toString(), MonitorResponse.class);
    // Events for other devices are dropped, because one callback may receive data for all devices.
    if (!monitor.getDevId().equals(this.subscriber.deviceId)) {
      LogUtil.error(DeviceSubscriber.getTag(), "device not same");
      return;
    }

    int itemType = monitor.getItemType();
    MonitorItem monitorItem = null;

    // Converts the numeric item type back into its name by searching the shared type table
    // linearly.
    Set<Map.Entry<String, Integer>> set = MonitorClientImpl.itemTypes
        .entrySet();
    for (Map.Entry<String, Integer> entry : set) {
      if (entry.getValue().intValue() == itemType) {
        monitorItem = new MonitorItem(entry.getKey());
        break;
      }
    }
    if (monitorItem == null) {
      LogUtil.error(DeviceSubscriber.getTag(), "not find monitorItem");
      return;
    }

    MonitorData monitorData = new MonitorData(false, monitor.getValue(),
        "", null);

    // Listeners are called while the subscriber lock is held, so a listener that calls back into
    // this subscriber on another thread may block.
    synchronized (this.subscriber.lock) {
      if (this.subscriber.listeners.get(itemType).size() > 0) {
        for (MonitorListener listener : this.subscriber.listeners
            .get(itemType)) {
          try {
            listener.onChanged(rsp.getErrorCode(), monitorItem,
                monitorData);
          } catch (Exception e) {
            LogUtil.error(DeviceSubscriber.getTag(), "call MonitorListener error");
          }
        }
      }
    }
  }
}
