/*
 * Application subclass that sets up app-wide services when the process starts. onCreate stores
 * this object in a static field, then runs the crash handler, database, image-identify,
 * preference, WeChat SDK and widget setup in sequence. It also rebuilds exact alarms for stored
 * notifications on a background thread and schedules the next widget refresh.
 */
package com.bradanix.medicinemanager;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.bradanix.medicinemanager.ai.ImageIdentifyPresenter;
import com.bradanix.medicinemanager.bean.webbean.NotificationInfoBean;
import com.bradanix.medicinemanager.database.DBOpenHelper;
import com.bradanix.medicinemanager.database.dal.NotificationInfoDao;
import com.bradanix.medicinemanager.exception.CrashHandler;
import com.bradanix.medicinemanager.receiver.AutoBroadcastReceiver;
import com.bradanix.medicinemanager.util.PreferenceUtil;
import com.bradanix.medicinemanager.util.WidgetUtil;
import com.bradanix.medicinemanager.util.WxShareUtil;
import com.bradanix.medicinemanager.widget.uitls.WidgetDailyRefreshHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class MainApplication extends Application {
	private int seq = 1;

	public static MainApplication getAppContext() {
        return instance;
    }

    private static MainApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the other initializers run, so getAppContext already returns this object
		// while they execute.
		instance = this;
		CrashHandler.getInstance().init(this);//初始化异常捕获类
		DBOpenHelper.getInstance();//加载数据库操作类
		ImageIdentifyPresenter.init();
		initAlarmManger();
		PreferenceUtil.init(getApplicationContext());
		WxShareUtil.init(this);//注册微信SDK，分享前必须完成
        initCard();
		WidgetDailyRefreshHelper.scheduleNextRefresh(this);//确定下一次刷新时间



}

    private void initCard() {
		Log.e("dyd", "initCard");
        WidgetUtil.initWidget(this);
    }

    /***
     * 方法描述：获取所有的闹钟信息，并设置闹钟
     */
    private void initAlarmManger() {
		// The database read runs off the main thread; the alarms are set whenever that thread gets
		// to them, after onCreate may have returned.
		new Thread(() -> {
			ArrayList<NotificationInfoBean.LocalhostDataDTO> notificationInfo = NotificationInfoDao.INSTANCE.getNotificationInfo();
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			// One Intent is reused for every notification, and its extras are overwritten on each
			// pass; the distinct request code from getSerialId keeps each PendingIntent separate.
			Intent intent = new Intent(this, AutoBroadcastReceiver.class);
			for (int i = 0; i < notificationInfo.size(); i++) {
				final NotificationInfoBean.LocalhostDataDTO pushmsg = notificationInfo.get(i);
				intent.setAction("VIDEO_TIMER");
				intent.putExtra("title", pushmsg.getTitle());
				intent.putExtra("description", pushmsg.getDescription());
				PendingIntent pi;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					pi = PendingIntent.getBroadcast(
							this,
							getSerialId(), // 请求码
							intent,
							PendingIntent.FLAG_IMMUTABLE  // 标志位
					);
				} else {
					pi = PendingIntent.getBroadcast(
							this,
							getSerialId(), // 请求码
							intent,
							PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE  // 标志位
					);
				}
				Calendar calendar = Calendar.getInstance();
				// Calendar months are zero-based, so a stored month of 3 becomes index 2 (March);
				// seconds and milliseconds keep the current time's values.
				calendar.set(pushmsg.getYear(), pushmsg.getMonth() - 1, pushmsg.getDate(), pushmsg.getHour(), pushmsg.getMinute());
				am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
			}
		}).start();
	}

	/**
	 * seq starts at 1, so the first id is 2; after 65001 is returned, the next call resets seq to
	 * 0 and returns 1.
	 */
	public int getSerialId() {
		if (seq > 65000) {
			seq = 0;
		}
		return ++seq;
	}

}
