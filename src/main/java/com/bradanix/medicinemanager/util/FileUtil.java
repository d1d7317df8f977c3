/*
 * Stores and removes files for the app. An Excel export and gallery images go to shared storage,
 * through MediaStore on newer releases and as a plain file below Android 10. The avatar, shareable
 * images and a text log of ids go to app-owned directories. The MediaStore writers insert a row
 * marked pending with a one-day expiry, stream the bytes, then clear both flags, and delete the
 * row on failure where the platform allows it. Recursive helpers total or delete directory trees.
 */
package com.bradanix.medicinemanager.util;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateUtils;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.ToastUtils;
import com.bradanix.medicinemanager.base.PermissionsActivity;
import com.bradanix.medicinemanager.exception.CrashHandler;
import com.bradanix.medicinemanager.interfaces.AsyncCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Date;
import java.util.Objects;

/**
 * <p>FileUtil.java
 * </p>
 * 简单作用描述:{文件存储工具类}
 * <p>
 */
public class FileUtil {


    /**
     * 保存excel
     * @param excelName 保存文件名称
     * @param byteArrayOutputStream 文件写入流
     * @return 是否保存成功
     */
    public static boolean saveExcel(Context context, String excelName, ByteArrayOutputStream byteArrayOutputStream){
        // MediaStore date columns take seconds, hence the divisions by 1000 below.
        long currentTime = System.currentTimeMillis();
        ContentValues valuesDoc = new ContentValues();
        valuesDoc.put(MediaStore.Downloads.RELATIVE_PATH, "Download/Browser/");
        // Double quotes are stripped from the display name; the rest of the name is kept as given.
        valuesDoc.put(MediaStore.Downloads.DISPLAY_NAME, excelName.replaceAll("\"", ""));
        valuesDoc.put(MediaStore.Downloads.MIME_TYPE, "application/vnd.ms-excel");
        valuesDoc.put(MediaStore.Downloads.DATE_ADDED, currentTime/1000);
        valuesDoc.put(MediaStore.Downloads.DATE_MODIFIED, currentTime/1000);
        valuesDoc.put(MediaStore.Downloads.DATE_EXPIRES, (currentTime + DateUtils.DAY_IN_MILLIS) / 1000);//设置文件删除时间（矫正为10位）
        valuesDoc.put(MediaStore.Downloads.IS_PENDING, 1); // 告诉系统暂时不可用
        ContentResolver resolver = context.getContentResolver();
        Uri contentUriDoc = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, valuesDoc);//用来在媒体库中创建文件的uri
        OutputStream outputStream;
        try {
            // requireNonNull turns a failed insert or a failed open into an exception, which the
            // catch below handles.
            outputStream = resolver.openOutputStream(Objects.requireNonNull(contentUriDoc));
            byteArrayOutputStream.writeTo(Objects.requireNonNull(outputStream));
            outputStream.flush();//写入
            outputStream.close();//关闭资源
            // The caller's stream is closed here on success; on the failure path it is left open.
            byteArrayOutputStream.close();//关闭资源
            // Clearing first means the update below changes only the pending flag and the expiry,
            // not the name, path or type.
            valuesDoc.clear();//清空
            valuesDoc.put(MediaStore.Downloads.IS_PENDING, 0);//恢复刚才标记为可用的标志
            valuesDoc.putNull(MediaStore.Downloads.DATE_EXPIRES);//恢复日期标志
            resolver.update(contentUriDoc,valuesDoc,null,null);//刷新
            return true;
        } catch (Exception e) {
            // The two-argument delete(Uri, Bundle) overload exists only from Android 11. On older
            // releases the row keeps its pending flag and one-day expiry instead of being deleted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && contentUriDoc != null) {
                resolver.delete(contentUriDoc,null);
            }
        }
        return false;
    }

    public static void saveImage(PermissionsActivity activity, Bitmap bitmap, String imageName, AsyncCallback<Uri> asyncCallback) {//异步方式保存图像
        // A null bitmap completes the callback with null at once, without asking for permission.
        if (bitmap==null) {
            asyncCallback.onReceive(null);//结束异步回调
            return;
        }
        String[] permissions;
        // Android 13 and later ask for the media-images read permission; earlier releases ask for
        // both legacy storage permissions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[1];
            permissions[0] = Manifest.permission.READ_MEDIA_IMAGES;
        }else {
            permissions = new String[2];
            permissions[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
            permissions[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        activity.permissions(permissions,"用于保存图片",0, granted -> {
            Uri uri;
            if (granted){
                // Below Android 10 the image is written straight into the external storage root;
                // from 10 on it goes through MediaStore into Pictures.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    uri = saveImageToGallery(activity, bitmap, imageName);
                } else {
                    uri = saveImageToGalleryQ(activity, bitmap, imageName);
                }
                asyncCallback.onReceive(uri);
            }else {
                ToastUtils.showShort("无存储权限");
                asyncCallback.onReceive(null);
            }
        });
    }


    // 头像存储
    public static void saveImage(Context context, byte[] bytes){
        // Stored as "head.png", the name getHeadImage looks for.
        File file = new File(context.getDataDir(),"head.png");
        // Writes the raw bytes over any existing head.png in the app's data directory; an I/O
        // failure is logged through CrashHandler.
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.flush();
            fos.close();
        }catch (IOException e){
            CrashHandler.saveErrorLog(e);
        }
    }

    // 头像存储
    public static void saveImage(Context context, Bitmap bitmap){
        // Uses the same head.png name as the byte overload, but what is written is JPEG data at
        // quality 100.
        File file = new File(context.getDataDir(),"head.png");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,fos);
            fos.flush();
            fos.close();
            // The bitmap is recycled only after a successful write, so the caller must not draw or
            // reuse it afterwards.
            bitmap.recycle();
        }catch (IOException e){
            CrashHandler.saveErrorLog(e);
        }
    }

    // 获取头像图片
    public static File getHeadImage(Context context){
        // Returns null until one of the avatar saveImage overloads has written the file.
        File file = new File(context.getDataDir(),"head.png");
        if (file.exists()){
            return file;
        }
        return null;
    }

    private static Uri saveImageToGallery(Context context, Bitmap bitmap, String imageName) {
        // Below Android 10 this is the absolute external storage root, so the image lands at the
        // top level of shared storage.
        String dcimPath = getBitmapFileDir();
        File dcim = new File(dcimPath);
        boolean success;
        // The result of mkdir is ignored; a directory that still does not exist shows up as an
        // IOException when the stream is opened.
        if (!dcim.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dcim.mkdir();
        }
        File file = new File(dcim, imageName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            Uri fileUri = Uri.fromFile(file);
            // The media-scan broadcast is sent whether or not compress succeeded, but the file Uri
            // is returned only when it succeeded.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
            context.sendBroadcast(intent);
            if (success) {
                return fileUri;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    private static Uri saveImageToGalleryQ(Context context, Bitmap bitmap, String fileName){
        long currentTime = System.currentTimeMillis();
        ContentValues valuesDoc = new ContentValues();
        // From Android 10, getBitmapFileDir gives the relative path "Pictures/". The Downloads
        // column names are the shared MediaColumns keys, so they also apply to the Images
        // collection used below.
        valuesDoc.put(MediaStore.Downloads.RELATIVE_PATH, getBitmapFileDir());
        valuesDoc.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
        valuesDoc.put(MediaStore.Downloads.MIME_TYPE, "image/JPEG");
        valuesDoc.put(MediaStore.Downloads.DATE_ADDED, currentTime/1000);
        valuesDoc.put(MediaStore.Downloads.DATE_MODIFIED, currentTime/1000);
        valuesDoc.put(MediaStore.Downloads.DATE_EXPIRES, (currentTime + DateUtils.DAY_IN_MILLIS) / 1000);//设置文件删除时间（矫正为10位）
        valuesDoc.put(MediaStore.Downloads.IS_PENDING, 1); // 告诉系统暂时不可用
        ContentResolver resolver = context.getContentResolver();
        Uri contentUriDoc = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, valuesDoc);//用来在媒体库中创建文件的uri
        try {
            OutputStream fos = resolver.openOutputStream(contentUriDoc);
            boolean success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            // When compress fails, null is returned before the pending flag is cleared.
            if (!success) {
                return null;
            }
            valuesDoc.clear();//清空
            valuesDoc.put(MediaStore.Downloads.IS_PENDING, 0);//恢复刚才标记为可用的标志
            valuesDoc.putNull(MediaStore.Downloads.DATE_EXPIRES);//恢复日期标志
            // Clearing IS_PENDING makes the image visible to other apps; the content Uri goes back
            // to saveImage's callback.
            resolver.update(contentUriDoc,valuesDoc,null,null);//刷新
            return contentUriDoc;
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && contentUriDoc != null) {
                resolver.delete(contentUriDoc,null);
            }
        }
        return null;
    }

    /**
     * The trailing separator lets the legacy path be joined with a file name and the relative path
     * be used as RELATIVE_PATH.
     */
    private static String getBitmapFileDir() {
        String dirPath;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        } else {
            dirPath = Environment.DIRECTORY_PICTURES + File.separator;
        }
        return dirPath;
    }

    // Drawable转换为File文件
    public static File drawableToFile(Context context, int drawableId, String filename){
        // The File is returned even when decoding or writing failed, so its return value alone
        // does not show success.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),filename + ".png");
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG,80,outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public static Uri getFileProviderUri(Context context,Bitmap bitmap, String fileName){
        // Any earlier file with the same name in the app's external Downloads directory is deleted
        // first, and the bitmap is then written as JPEG at quality 100.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),fileName + ".jpg");
        try {
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fos;
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,fos);
            fos.flush();
            fos.close();//关闭流
            // The authority must match a FileProvider declared in the app manifest; otherwise
            // getUriForFile throws, the error is logged and null is returned.
            Uri uri = FileProvider.getUriForFile(context, String.format("%s.fileprovider","com.bradanix.medicinemanager"),file);
            // Read access on this Uri is granted to one fixed external package so that it can open
            // the shared image.
            context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return uri;
        }catch (Exception e){
            CrashHandler.saveErrorLog(e);
        }
        return null;
    }

    public static void saveConvertId(Context context, String convertId){
        try {
            // The text file sits in the app's external files root; if it already contains this id,
            // nothing is written.
            File file = new File(context.getExternalFilesDir(""),"管家号.txt");
            String txt = null;
            if (file.exists()) {
                txt = StreamUtil.readInputStreams(new FileInputStream(file));
                if (txt != null && txt.contains(convertId)) {
                    return;
                }
            }
            // PrintWriter truncates the file, so the old text read above is written back after the
            // new line, which keeps the newest entry first.
            PrintWriter printWriter = new PrintWriter(file);
            printWriter.println("管家号: " + convertId + "  " + TimeConversionUtils.dateToString(new Date(),"yyyy-MM-dd HH:mm:ss"));
            if (txt != null && !txt.isEmpty()){
                printWriter.println(txt);
            }
            printWriter.flush();
            printWriter.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    // 递归方式 计算文件的大小
    public static long getFolderSize(File file) {
        // Sums the lengths of regular files at every depth, and directories add nothing of their
        // own. A non-directory or unreadable path gives listFiles null and counts as 0. For
        // example, a folder holding a 100-byte file and a subfolder with a 50-byte file gives 150.
        long size = 0;
        File[] fileList = file.listFiles();
        if (fileList != null) {
            for (File child : fileList) {
                // 如果下面还有文件
                if (child.isFile()) {
                    size = size + child.length();
                } else {
                    size = size + getFolderSize(child);
                }
            }
        }
        return size;
    }

    //判断指定文件夹下文件数量以及大小信息
    public static long getFilesDirSize(File dir){
        // Totals the same way as getFolderSize, but prints each top-level entry's size in
        // megabytes with four decimals, so 1,572,864 bytes prints as 1.5000M.
        File[] files = dir.listFiles();
        long size=0;
        if (files != null) {
            for (File file: files) {
                if (file.isFile()) {
                    long length = file.length();
                    size = size + length;
                    System.out.printf("DEVUSR 文件地址:%s 大小:%sM%n", file.getPath(), String.format("%.4f", length / 1024f / 1024f));
                }else {
                    long folderSize = getFolderSize(file);
                    size = size + folderSize;
                    System.out.printf("DEVUSR 文件夹地址:%s 大小:%sM%n", file.getPath(), String.format("%.4f", folderSize / 1024f / 1024f));
                }
            }
        }
        return size;
    }

    public static boolean folderDeleteUserWalk(File file) {
        try {
            // Files.walkFileTree needs Android 8.0; older releases use the File-based folderDelete
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Files.walkFileTree(file.toPath(), new SimpleFileVisitor<Path>(){
                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException
                    {
                        // Files are deleted as they are visited, and each directory only in
                        // postVisitDirectory after its contents, so a directory is empty when it
                        // is removed.
                        Files.deleteIfExists(file);
                        return FileVisitResult.CONTINUE;
                    }
                    @Override
                    public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException{
                        Files.deleteIfExists(dir);
                        return super.postVisitDirectory(dir, exc);
                    }
                });
            }else {
                folderDelete(file);
            }
        } catch (IOException e) {
            CrashHandler.saveErrorLog(e);
        }
        // Returns true whether or not the deletion finished; an IOException is only logged.
        return true;
    }

    // 递归方式 删除文件
    public static boolean folderDelete(File file) {
        // Deletes children depth-first and then the directory itself; the result reflects only
        // that last delete, and failures on children are ignored. A plain file gives listFiles
        // null and is simply deleted.
        File[] fileList = file.listFiles();
        if (fileList != null) {
            for (File child : fileList) {
                // 如果下面还有文件
                if (child.isFile()) {
                    child.delete();
                } else {
                    folderDelete(child);
                }
            }
        }
        return file.delete();
    }


}
