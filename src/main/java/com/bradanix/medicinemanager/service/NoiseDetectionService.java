/*
 * Runs as a foreground service that samples the microphone, turns each read into a decibel value
 * and broadcasts it to the noise-detection widget about every 200 ms. onStartCommand shows the
 * ongoing notification and starts the detection thread. The running flag stops repeated starts
 * from adding threads. onDestroy clears the flag, interrupts the thread and waits for it, then
 * sends a last broadcast with isCheck false so the widget returns to its idle view.
 */
package com.bradanix.medicinemanager.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.widget.WidgetNoiseDetection;

/**
 * 噪音检测前台服务：从麦克风读取声音，计算分贝并发给噪音检测小部件，直到服务停止。
 */
public class NoiseDetectionService extends Service {
    /**
     * Channel of the ongoing notification. On Android O and later the channel is created before
     * the notification is posted.
     */
    private static final String CHANNEL_ID = "noise_detection";
    private static final int NOTIFICATION_ID = 1001;
    private static final int SAMPLE_RATE = 8000;
    /**
     * 两次刷新小部件的间隔
     */
    private static final long INTERVAL_MS = 200;

    /**
     * volatile because onDestroy writes it on the main thread while the detection thread reads it
     * in its loop.
     */
    private volatile boolean running;
    private Thread detectThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start, so the service enters the foreground each time, before the check
        // below.
        startForegroundNotification();
        // A second start while running only refreshes the notification and does not start another
        // thread.
        if (!running) {
            running = true;
            detectThread = new Thread(this::detect, "NoiseDetection");
            detectThread.start();
        }
        // Not sticky: if the system kills the service, it is not recreated until something starts
        // it again.
        return START_NOT_STICKY;
    }

    private void startForegroundNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so calling
            // this on each start is harmless. IMPORTANCE_LOW keeps the notification silent.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "噪音检测", NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("噪音检测")
                .setContentText("正在检测周围噪音")
                .setOngoing(true)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q on, the call names the microphone as the service's foreground type.
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    /**
     * 循环读取麦克风，每次读取后按均方值换算分贝并广播给小部件
     */
    @SuppressLint("MissingPermission")
    private void detect() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code when the format is unsupported. In that
        // case the fallback is 8000 / 5 = 1600.
        if (bufferSize <= 0) {
            bufferSize = SAMPLE_RATE / 5;
        }
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // If the recorder did not initialize, the thread ends here and the finally block
            // releases it.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e("dyd", "麦克风初始化失败");
                return;
            }
            audioRecord.startRecording();
            short[] buffer = new short[bufferSize];
            while (running) {
                int read = audioRecord.read(buffer, 0, bufferSize);
                // running is checked again because onDestroy may clear it during the blocking
                // read. Without this check, a live reading could arrive after the final idle
                // broadcast.
                if (read > 0 && running) {
                    sendRefresh(toDecibel(buffer, read), true);
                }
                // The interrupt from onDestroy usually lands in this sleep, and the
                // InterruptedException ends the loop.
                Thread.sleep(INTERVAL_MS);
            }
        } catch (InterruptedException ignored) {
        } catch (Exception e) {
            Log.e("dyd", "噪音检测失败", e);
        } finally {
            // stop is called only while recording. release frees the native recorder in every
            // case.
            if (audioRecord != null) {
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
                audioRecord.release();
            }
        }
    }

    /**
     * 分贝 = 10 * log10(样本平方的平均值)，静音记为0
     */
    static int toDecibel(short[] buffer, int read) {
        // Callers pass read > 0; with zero, the division below would give NaN.
        double sum = 0;
        for (int i = 0; i < read; i++) {
            sum += (double) buffer[i] * buffer[i];
        }
        double mean = sum / read;
        // A mean below 1, such as all-zero samples, gives 0 and keeps log10 from returning minus
        // infinity. Example: samples 100, -100, 100, -100 give a mean of 10000 and 10 * 4 = 40 dB;
        // full-scale 32767 gives about 90 dB.
        return mean < 1 ? 0 : (int) Math.round(10 * Math.log10(mean));
    }

    /**
     * Explicit broadcast to the widget class with the refresh action. dB carries the level, and
     * isCheck tells the widget whether detection is running.
     */
    private void sendRefresh(int dB, boolean isCheck) {
        Intent intent = new Intent(this, WidgetNoiseDetection.class);
        intent.setAction("com.dyd.action.refresh");
        intent.putExtra("dB", dB);
        intent.putExtra("isCheck", isCheck);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Cleared first, so both the loop condition and the check after read see the stop.
        running = false;
        if (detectThread != null) {
            detectThread.interrupt();
            try {
                // 等检测线程结束，避免它在停止广播之后再发一次检测中
                detectThread.join(1000);
            } catch (InterruptedException ignored) {
            }
            detectThread = null;
        }
        // 停止后恢复小部件的开始检测视图
        sendRefresh(0, false);
        super.onDestroy();
    }
}
