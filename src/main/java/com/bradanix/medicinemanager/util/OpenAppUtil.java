package com.bradanix.medicinemanager.util;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.blankj.utilcode.util.ToastUtils;

/**
 * 打开其它应用、应用市场、浏览器和本应用页面
 */
public class OpenAppUtil {
    /**
     * The package name checked by isAppInstalled, launched by startWeChat, and used to narrow
     * shares.
     */
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * getPackageInfo throws NameNotFoundException when the package manager does not know the
     * package, and that case is reported as false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开本应用在应用市场的页面
     */
    public static void openAppStore(Activity activity) {
        openAppStore(activity, activity.getPackageName());
    }

    /**
     * 打开应用市场的应用页面，没有市场时打开网页版
     */
    public static void openAppStore(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            webStart(activity, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /**
     * 用其它应用打开链接（如 weixin://、tel:）
     */
    public static void byUriStart(Activity activity, String url) {
        // Any failure to start, such as no app for the scheme, ends in a toast rather than a
        // crash.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showShort("未找到可打开的应用");
        }
    }

    /**
     * 打开页面等待结果；第一个参数放入 params，第二个放入 des
     */
    public static void startForResult(Activity activity, Class<?> cls, int requestCode, String... params) {
        Intent intent = new Intent(activity, cls);
        // Params are optional. With none, only the class is started, and a third or later value is
        // ignored.
        if (params.length > 0) {
            intent.putExtra("params", params[0]);
        }
        if (params.length > 1) {
            intent.putExtra("des", params[1]);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    /**
     * 用浏览器打开网页
     */
    public static void webStart(Activity activity, String url) {
        byUriStart(activity, url);
    }

    /**
     * 打开微信，未安装时打开其应用市场页面
     */
    public static void startWeChat(Activity activity) {
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity, and either way the store page opens instead.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
        if (intent == null) {
            openAppStore(activity, WECHAT_PACKAGE);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * 系统分享文字，装了微信时只给微信
     */
    public static void weChatShareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        share(activity, intent);
    }

    /**
     * 系统分享图片（base64），装了微信时只给微信
     */
    public static void weChatShareImage(Activity activity, String base64) {
        // A null bitmap from the decode stops the share with a toast before getFileProviderUri is
        // called.
        Bitmap bitmap = BitmapUtil.INSTANCE.base64ToBitmap(base64);
        if (bitmap == null) {
            ToastUtils.showShort("未找到图片");
            return;
        }
        Uri uri = FileUtil.getFileProviderUri(activity, bitmap, "wx_share_cache");
        if (uri == null) {
            ToastUtils.showShort("图片处理异常");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI, which it could not open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share(activity, intent);
    }

    private static void share(Activity activity, Intent intent) {
        if (isAppInstalled(activity, WECHAT_PACKAGE)) {
            // With the package set, the chooser offers only that app. Without it, every app that
            // accepts the MIME type is listed.
            intent.setPackage(WECHAT_PACKAGE);
        }
        activity.startActivity(Intent.createChooser(intent, "分享到微信"));
    }

    /**
     * 用浏览器搜索文字
     */
    public static void browserSearch(Activity activity, String content) {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, content);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // ACTION_WEB_SEARCH carries the text under SearchManager.QUERY. When no app handles
            // it, startActivity throws and the toast is shown.
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showShort("未找到浏览器");
        }
    }
}
