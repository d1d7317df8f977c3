/*
 * Downloads the app installer from a fixed URL on a background thread into the app's own downloads
 * folder, then opens it with the system package installer on the UI thread. A bad response or an
 * exception ends with a "下载失败" toast and no install. Exceptions are also written to the error log.
 */
package com.bradanix.medicinemanager.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.ToastUtils;
import com.bradanix.medicinemanager.Const;
import com.bradanix.medicinemanager.exception.CrashHandler;
import com.bradanix.medicinemanager.http.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

/**
 * 下载新版安装包并交给系统安装器
 */
public class DownloadPresenter {
    public static final String APK_NAME = "medicinemanager.apk";

    public static void downloadApp(Activity activity) {
        ToastUtils.showShort("开始下载");
        new Thread(() -> {
            // Uses the same file name every time, so a new download overwrites the previous one.
            File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), APK_NAME);
            // try-with-resources closes the response on every path, including the early return
            // below.
            try (Response response = HttpUtil.INSTANCE.syncDownload(Const.APK_URL)) {
                if (response == null || !response.isSuccessful() || response.body() == null) {
                    ToastUtils.showShort("下载失败");
                    return;
                }
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    // Copies in 8 KB chunks until read returns -1 at the end of the body.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            } catch (Exception e) {
                CrashHandler.saveErrorLog(e);
                ToastUtils.showShort("下载失败");
                return;
            }
            // Reached only after the whole body was written. It switches to the UI thread to
            // launch the installer.
            activity.runOnUiThread(() -> install(activity, apk));
        }).start();
    }

    private static void install(Activity activity, File apk) {
        // The authority is the package name plus ".fileprovider". It must match the FileProvider
        // declared for this app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Grants the installer read access to the content URI, and NEW_TASK starts it in its own
        // task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
