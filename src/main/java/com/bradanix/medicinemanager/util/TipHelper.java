/*
 * Central entry points for vibration feedback. Each public method resolves the default vibrator
 * from the application context, through VibratorManager on API 31+, and returns quietly when none
 * is found. On API 26+ effects go through vibrate, which tags them with alarm usage:
 * VibrationAttributes on API 33+, AudioAttributes below. Older versions use the millisecond and
 * pattern calls directly. click and checkInPulse both do nothing when PreferenceUtil reports
 * check-in vibration disabled, and click defers its work to the main thread.
 */
package com.bradanix.medicinemanager.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

/**
 * 統一的震動反饋入口。
 */
public enum TipHelper {
    /**
     * The single enum constant is the only instance.
     */
    INSTANCE;

    /**
     * Handler on the main looper, shared by every click call.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Android reads this as alternating off/on durations: wait 0 ms, buzz 45, pause 40, buzz 55,
     * for 140 ms in all.
     */
    private static final long[] CLICK_PATTERN = new long[]{0, 45, 40, 55};

    /**
     * 按波形震動，隨後再補一次單脈衝震動。
     */
    public void Vibrate(Context context, long[] pattern, boolean isRepeat) {
        Vibrator vibrator = vibrator(context);
        if (vibrator == null) return;
        // Repeat index 1 loops from the second entry until cancelled, while -1 plays the pattern
        // once.
        vibrator.vibrate(pattern, isRepeat ? 1 : -1);

        // A one-shot is issued straight after the pattern: 500 ms on API 26+, 50 ms on older
        // systems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrate(vibrator, VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(50);
        }
    }

    /**
     * 單脈衝震動，最短 30 毫秒。
     */
    public void Vibrate(Context context, long milliseconds) {
        Vibrator vibrator = vibrator(context);
        if (vibrator == null) return;

        // Clamp so that a request of 10 ms, zero or a negative value becomes 30 ms.
        milliseconds = Math.max(milliseconds, 30);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrate(vibrator, VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * 點擊時的即時觸感，在主線程執行。設置關掉時直接返回。
     */
    public void click(Context context) {
        if (!PreferenceUtil.isWidgetCheckInVibrateEnabled()) return;

        // Keeps only the application context so the posted task holds no activity.
        Context appContext = context == null ? null : context.getApplicationContext();
        if (appContext == null) return;

        // Posting lets click return at once; the vibration runs on a later pass of the main loop.
        MAIN.post(() -> vibrateClick(appContext));
    }

    /**
     * 打卡時給予與指定時長匹配的震動。
     *
     * @param context 上下文，內部自動轉爲 ApplicationContext
     * @param durationMillis 震動時長
     */
    public void checkInPulse(Context context, long durationMillis) {
        if (!PreferenceUtil.isWidgetCheckInVibrateEnabled()) return;
        Vibrate(context, durationMillis);
    }

    /**
     * Unlike the public Vibrate methods, this also checks hasVibrator and catches any exception.
     */
    private void vibrateClick(Context context) {
        try {
            Vibrator vibrator = vibrator(context);
            if (vibrator == null || !vibrator.hasVibrator()) return;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrate(vibrator, VibrationEffect.createWaveform(CLICK_PATTERN, -1));
            } else {
                vibrator.vibrate(CLICK_PATTERN, -1);
            }
        } catch (Exception ignore) {
            // 震動失敗時忽略
        }
    }

    /**
     * Only reached from API 26+ branches. Below API 26 neither branch matches and nothing plays.
     */
    private void vibrate(Vibrator vibrator, VibrationEffect effect) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            vibrator.vibrate(effect, VibrationAttributes.createForUsage(VibrationAttributes.USAGE_ALARM));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(effect, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
        }
    }

    private Vibrator vibrator(Context context) {
        if (context == null) return null;
        Context appContext = context.getApplicationContext();
        // API 31 moved vibrators behind VibratorManager; earlier versions expose VIBRATOR_SERVICE
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VibratorManager vibratorManager = (VibratorManager) appContext.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            if (vibratorManager == null) return null;
            return vibratorManager.getDefaultVibrator();
        }
        return (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
    }
}
