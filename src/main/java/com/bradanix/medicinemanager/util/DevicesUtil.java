/*
 * Gathers device, screen and app-version facts for the rest of the app. Unit conversions and
 * screen sizes come from display metrics, system strings come from Build fields, and vendor ROM
 * checks read system properties by reflection. Real screen sizes and a single DevicesInfoBean are
 * cached in static fields for the life of the process. getDeviceInfo and getDeviceInfoObj share
 * that bean, so whichever runs first fixes its app version, and getDeviceInfo serializes the bean
 * with GsonUtil.
 */
package com.bradanix.medicinemanager.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.jaredrummler.android.device.DeviceName;
import com.bradanix.medicinemanager.bean.DevicesInfoBean;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * <p>
 * DevicesUtil.java
 * </p>
 * 简单作用描述:{手机硬件相关调用工具类}
 * <p>
 */

public class DevicesUtil {


    /**
     * These index into mRealSizes: slot 0 holds the portrait size and slot 1 the landscape size.
     */
    private static final int PORTRAIT = 0;
    private static final int LANDSCAPE = 1;
    /**
     * Built lazily by getDeviceInfo or getDeviceInfoObj, then reused for the rest of the process
     * rather than rebuilt.
     */
    private static DevicesInfoBean devicesInfoBean;

    private static volatile Point[] mRealSizes = new Point[2];//长宽屏

    /**
     * Adding 0.5 before truncating rounds positive results to the nearest integer: at density
     * 2.75, 16 dip gives 44.0 + 0.5 = 44.5, which casts to 44.
     */
    public static int dip2px(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    /**
     * Inverse of dip2px with the same half-up rounding: 44 px at density 2.75 gives 16.0 + 0.5,
     * which casts to 16.
     */
    public static int px2dip(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }

    // 按横竖屏分别缓存屏幕真实尺寸
    public static int getScreenRealHeight(Context context) {
        // Picks the cache slot from the current orientation; anything other than portrait,
        // including undefined, counts as landscape.
        int type = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? PORTRAIT : LANDSCAPE;
        if (mRealSizes[type] == null) {
            WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
            // Without a window service the method returns the system-resources height and caches
            // nothing, so a later call tries again.
            if (windowManager == null) {
                return getScreenHeight();
            }
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            // getRealSize reports the display size without subtracting window decor, and the point
            // is kept for that orientation from then on.
            display.getRealSize(size);
            mRealSizes[type] = size;
        }
        return mRealSizes[type].y;
    }

    /**
     * Reads the system Resources metrics, so no Context is needed; getScreenRealHeight falls back
     * to this.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static String getDevicesType() {
        // Joins the manufacturer, lower-cased with Locale.US so the result does not depend on the
        // device language, and the build display id, separated by one space.
        return String.format("%s %s", Build.MANUFACTURER.toLowerCase(Locale.US), Build.DISPLAY);
    }

    public static String getSystemVersion() {
        // The result reads "Android", the release, " (API", the SDK level and ")", with no space
        // after "Android" or "API".
        return "Android" + Build.VERSION.RELEASE + " (API" + Build.VERSION.SDK_INT + ")";
    }

    public static String getDevicesManufacturer() {
        // Upper-cased with Locale.US; isOPPO and isVivo test this form.
        return Build.MANUFACTURER.toUpperCase(Locale.US);
    }

    public static String getBrand() {
        return Build.BRAND.toUpperCase(Locale.US);
    }

    private static float getSystemFontSize(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        float scaleSize = context.getResources().getDisplayMetrics().scaledDensity;
        return scaleSize * configuration.fontScale;
    }

    public static float getSystemFontScale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.fontScale;
    }

    /**
     * Reads versionName of this app's own package; if the lookup fails, the stack trace is printed
     * and "0.0.0" is returned instead.
     */
    public static String getVersion(Context context) {
        PackageManager manager;
        manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "0.0.0";
        }
    }

    /**
     * Uses the Activity for the version lookup when one is given, else the application context.
     * The cached bean's card name is reset to empty on every call before the whole bean is
     * returned as JSON.
     */
    public static String getDeviceInfo(Activity activity) {
        if (devicesInfoBean == null) {
            devicesInfoBean = new DevicesInfoBean();
            devicesInfoBean.setManufacture(getDevicesManufacturer());
            devicesInfoBean.setBrand(getBrand());
            devicesInfoBean.setMarketName(DeviceName.getDeviceName());
            devicesInfoBean.setModel(Build.MODEL + " " + Build.HARDWARE);
            devicesInfoBean.setSysVersion(getSystemVersion());
            // Both version fields take the same getSystemVersion string.
            devicesInfoBean.setManufactureVersion(getSystemVersion());
            devicesInfoBean.setAppVersion(getVersion(activity != null ? activity : com.bradanix.medicinemanager.MainApplication.getAppContext()));
            devicesInfoBean.setType(1);
        }
        devicesInfoBean.setCardName("");// 自行获取吧
        return GsonUtil.toJson(devicesInfoBean);
    }

    public static DevicesInfoBean getDeviceInfoObj(Context context) {
        if (devicesInfoBean == null) {
            devicesInfoBean = new DevicesInfoBean();
            devicesInfoBean.setManufacture(getDevicesManufacturer());
            devicesInfoBean.setBrand(getBrand());
            devicesInfoBean.setMarketName(DeviceName.getDeviceName());
            devicesInfoBean.setModel(Build.MODEL + " " + Build.HARDWARE);
            devicesInfoBean.setSysVersion(getSystemVersion());
            devicesInfoBean.setManufactureVersion(getSystemVersion());
            // If getDeviceInfo built the bean first, this context is not used. The cached object
            // itself is returned, so a caller's changes to it show up in later calls to either
            // method.
            devicesInfoBean.setAppVersion(getVersion(context));
            devicesInfoBean.setCardName("");
            devicesInfoBean.setType(1);
        }
        return devicesInfoBean;
    }

    // 获取 HyperOS 的版本号（返回 String 类型或 null）
    private static String getHyperOSVersion() {
        // SystemProperties is reached by reflection; any exception from the class lookup, method
        // lookup or invoke returns null.
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getMethod("get", String.class);
            String miOsVersionName = (String) getMethod.invoke(null, "ro.mi.os.version.name");
            String hyperOsVersion = (String) getMethod.invoke(null, "ro.build.version.hyperos");

            // ro.mi.os.version.name wins when it is non-empty; otherwise the hyperos property is
            // returned as read, which may itself be null or empty.
            if (miOsVersionName != null && !miOsVersionName.isEmpty()) {
                // 如果 ro.mi.os.version.name 存在，优先使用
                return miOsVersionName;
            } else {
                return hyperOsVersion;
            }
        } catch (Exception e) {
            return null;
        }
    }

    // 获取 MIUI 的版本号（返回 String 类型或 null）
    public static String getMIUIVersionName() {
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getMethod("get", String.class);
            return (String) getMethod.invoke(null, "ro.miui.ui.version.name");
        } catch (Exception e) {
            return null;
        }
    }

    // 获取 MIUI 的版本号（返回 int 类型）
    public static int getMIUIVersionCode() {
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getMethod("get", String.class);
            String miuiVersionCode = (String) getMethod.invoke(null, "ro.miui.ui.version.code");
            // A value that does not parse as an int, such as an empty string, throws
            // NumberFormatException, and the catch turns it into 0.
            return miuiVersionCode != null ? Integer.parseInt(miuiVersionCode) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    // 判断是否是 MIUI 系统
    public static boolean isMIUI() {
        // Runs the reflective lookup twice; a null or empty name means the result is false.
        return getMIUIVersionName() != null && !getMIUIVersionName().isEmpty();
    }

    // 判断是否是 HyperOS 系统
    public static boolean isHyperOS() {
        return getHyperOSVersion() != null && !getHyperOSVersion().isEmpty();
    }

    public static boolean isOPPO() {
        // This matches because getDevicesManufacturer has already upper-cased the name.
        return getDevicesManufacturer().contains("OPPO");
    }

    public static boolean isVivo() {
        // Lower-cases the upper-cased manufacturer again, so "vivo" matches whatever casing the
        // device reported.
        return getDevicesManufacturer().toLowerCase().contains("vivo");
    }


}
