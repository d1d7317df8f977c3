/*
 * Keeps a downloaded copy of the web front end in the app's files directory and chooses whether
 * the WebView loads that copy or the page bundled in the assets. update runs on a new thread and
 * goes through four steps. It downloads the whole zip into memory and writes it to files/dist.zip.
 * It then extracts the entries under a newDist prefix. Finally it deletes dist.zip and the old
 * dist folder and renames newDist to dist. The callback gets false when the download or save step
 * fails, otherwise the result of the extraction step. isUpdate compares dot-separated version
 * strings part by part to decide whether an online version is newer.
 */
package com.bradanix.medicinemanager.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.bradanix.medicinemanager.Const;
import com.bradanix.medicinemanager.exception.CrashHandler;
import com.bradanix.medicinemanager.http.HttpUtil;
import com.bradanix.medicinemanager.interfaces.AsyncCallback;
import com.bradanix.medicinemanager.util.FileUtil;
import com.bradanix.medicinemanager.util.StopWatch;
import com.bradanix.medicinemanager.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.Response;

public class WebUpdatePresenter {

    /**
     * True when files/dist/index.html exists, which is where a finished extraction and rename
     * leaves the bundle.
     */
    public static boolean canLoadLocal(Context mContext) {
        File fileDir = mContext.getFilesDir();
        File indexFile = new File(fileDir.getPath() + "/dist", "index.html");
        return indexFile.exists();
    }

    /**
     * Uses the extracted copy under files/dist when present; otherwise it falls back to index.html
     * packaged in the app's assets.
     */
    public static void load(WebView view) {
        if (canLoadLocal(view.getContext())) {
            view.loadUrl("file://" + view.getContext().getFilesDir().getPath() + "/dist/index.html");
        }
        else {
            view.loadUrl("file:///android_asset/index.html");
        }
    }

    /**
     * Returns at once and does its work on a new thread, so callback.onReceive runs off the main
     * thread. mContext must be an Activity because it is cast for the refresh hint.
     */
    public static void update(Context mContext, String refreshHint, AsyncCallback<Boolean> callback) {
        new Thread(() -> {
            // 下载
            StopWatch.begin("下载");
            ByteArrayOutputStream outputStream = downloadZip();
            StopWatch.split("下载完成");
            if(outputStream != null) {
                // 保存
                File zipFile = saveZip(mContext, outputStream);
                if(zipFile.exists()) {
                    // 解压
                    RefreshHintPresenter.show((Activity) mContext, refreshHint); // 显示刷新数据等待动画
                    boolean unzipped = decompressionZip(mContext, zipFile);
                    RefreshHintPresenter.showConfirms((Activity) mContext); // 取消数据刷新等待动画
                    StopWatch.writeLog();
                    callback.onReceive(unzipped);
                }
                else {
                    StopWatch.writeLog();
                    callback.onReceive(false);
                }
            }
            else {
                StopWatch.writeLog();
                callback.onReceive(false);
            }
        }).start();
    }

    /**
     * Buffers the full response body in memory. Returns null when syncDownload gives no response
     * or an IOException occurs.
     */
    private static ByteArrayOutputStream downloadZip() {
        try{
            Response response = HttpUtil.INSTANCE.syncDownload(Const.ZIP_URI);
            if(response != null) {
                return StreamUtil.readInputToOutputStream(
                        Objects.requireNonNull(response.body()).byteStream(), new ByteArrayOutputStream());
            }
            return null;
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static File saveZip(Context mContext, ByteArrayOutputStream responseBodyByteArrayOutputStream) {
        File fileDir = mContext.getFilesDir();
        File zipFile = new File(fileDir, "dist.zip");
        // Removes a dist.zip left over from an earlier run before the new bytes are written.
        if (zipFile.exists()) {
            FileUtil.folderDeleteUserWalk(zipFile);
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(zipFile);
            fileOutputStream.write(responseBodyByteArrayOutputStream.toByteArray());
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            CrashHandler.saveErrorLog(e);
        }
        StopWatch.split("保存完成");
        return zipFile;
    }

    /**
     * Extracts each entry under a name in which the first "dist" becomes "newDist", so
     * dist/js/app.js is written as newDist/js/app.js and the live dist folder stays untouched
     * during writing. A write error inside the lambda is rethrown as UncheckedIOException to leave
     * forEach. It is caught below, so the old dist is kept and false is returned.
     */
    private static boolean decompressionZip(Context mContext, File zipFile) {
        try {
            ZipFile zip = new ZipFile(zipFile);
            File fileDir = mContext.getFilesDir();

            // Entries are walked only on API 24 and up. Below that, the cleanup and rename steps
            // after this block still run.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Collections.list(zip.entries()).forEach((ZipEntry entry) -> {
                    String newZipName = entry.getName().replaceFirst("dist", "newDist");
                    File file = new File(fileDir, newZipName);
                    try {
                        // An entry whose canonical path falls outside the files directory, such as
                        // one containing ../, is skipped without being written.
                        if (!isInsideDir(fileDir, file)) {
                            return;
                        }
                    }
                    catch (IOException e) {
                        CrashHandler.saveErrorLog(e);
                        return;
                    }
                    if (entry.isDirectory()) {
                        file.mkdirs();
                    }
                    else {
                        try{
                            InputStream is = zip.getInputStream(entry);
                            // An entry can come before its directory entry, so missing parent
                            // folders are created here on demand.
                            if (!Objects.requireNonNull(file.getParentFile()).exists()) {
                                file.getParentFile().mkdirs();
                            }
                            FileOutputStream fos = new FileOutputStream(file);
                            byte[] buf = new byte[1024];
                            int count = 0;
                            // Copies in 1 KB chunks until read reports end of stream.
                            while ((count = is.read(buf)) > 0) {
                                fos.write(buf, 0, count);
                            }
                            fos.flush();
                            fos.close();
                            is.close();
                        }
                        catch (IOException e) {
                            throw new UncheckedIOException(e);
                        }
                    }
                });
            }
            zip.close();
            zipFile.delete();

            // The old dist is removed only after every entry has been written. newDist then takes
            // its name so that canLoadLocal and load find the new bundle.
            File distFile = new File(mContext.getFilesDir().getPath() + "/dist");
            if(distFile.exists()) {
                FileUtil.folderDelete(distFile);
            }
            File newDist = new File(mContext.getFilesDir().getPath() + "/newDist");
            if(newDist.exists()) {
                newDist.renameTo(distFile);
            }
            StopWatch.split("解压完成");

            return true;
        }
        catch (IOException | UncheckedIOException e) {
            CrashHandler.saveErrorLog(e);
            return false;
        }
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. Appending the separator stops
     * a sibling such as /data/files2 from matching /data/files.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator);
    }

    /**
     * Returns true only when onlineVersion is numerically newer, deciding at the first differing
     * part: 1.2 against 1.10 gives true because 10 > 2. Null or empty input gives false. A part
     * that is not an integer makes parseInt throw NumberFormatException.
     */
    public static boolean isUpdate(String assetsVersion, String onlineVersion) {
        if (assetsVersion == null || assetsVersion.isEmpty() || onlineVersion == null || onlineVersion.isEmpty()) return false;
        String[] assetsVersionArr = assetsVersion.split("\\.");
        String[] onlineVersionArr = onlineVersion.split("\\.");
        for(int i = 0; i < assetsVersionArr.length; i++) {
            int assetsVersionNum = Integer.parseInt(assetsVersionArr[i]);
            if(i<onlineVersionArr.length) {
                int onlineVersionNum = Integer.parseInt(onlineVersionArr[i]);
                boolean canUpdate = onlineVersionNum > assetsVersionNum;
                if(onlineVersionNum < assetsVersionNum) return false;
                if(canUpdate) return true;
            }
        }
        // Extra online parts count only when they are non-zero: 1.2 against 1.2.1 is true and 1.2
        // against 1.2.0 is false. Extra assets parts are ignored, so 1.2.0 against 1.2 is false.
        for (int i = assetsVersionArr.length; i < onlineVersionArr.length; i++) {
            if (Integer.parseInt(onlineVersionArr[i]) > 0) return true;
        }
        return false;
    }
}
