/*
 * Posts reminder notifications from a process-wide enum singleton. setContext must run before
 * sendNotification, because it stores the Context and NotificationManager that sendNotification
 * uses. Each notification gets a fresh id from a rolling counter.
 */
package com.bradanix.medicinemanager.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.bradanix.medicinemanager.MainActivity;
import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.bean.webbean.SystemReminderBean;

public enum NotificationUtil {//单例模型更新通知构造类
    INSTANCE;

    private NotificationManager notificationManager;
    private Context context;

    private int seq = 1;

    /**
     * Increments before returning, so the first id is 2. When seq reaches 65001 it resets to 0 and
     * the call returns 1, which keeps ids within 1..65001.
     */
    public int getSerialId(){
        if (this.seq>65000) {
            this.seq = 0;
        }
        return ++this.seq;
    }

    public void setContext(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public int sendNotification(SystemReminderBean reminder){
        // The reminder id serves as the title and as the channel id and name, so each distinct
        // reminder id gets its own channel.
        String title = reminder.getId();
        int id = getSerialId();
        //主动打开app的意图
        Intent mainIntent = new Intent(context, MainActivity.class);
        // A tap starts MainActivity in a fresh task, clearing any existing one.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent,PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context,title)
                .setContentTitle(reminder.getId())//设置标题
                .setContentText(reminder.getDescription())//设置内容
                .setWhen(System.currentTimeMillis())//通知时间
                .setSmallIcon(R.mipmap.ic_launcher)//设置小图标
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))//修改大图标
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentIntent(mainPendingIntent)//设置点击响应
                .setAutoCancel(true)//设置点击后自动取消
                .build();
        NotificationChannel channel = new NotificationChannel(title,title, NotificationManager.IMPORTANCE_DEFAULT);
        // The channel is created before notify so that the channel id the builder refers to exists
        // when the notification is posted.
        notificationManager.createNotificationChannel(channel);
        notificationManager.notify(id,notification);//发送通知
        return id;
    }
}
