/*
 * Saves bitmaps as PNG files in the app's private files directory and reads them back by the same
 * file name, and decodes base64 text into a Bitmap. The save and load methods resolve names
 * against getFilesDir, so the name given to save is the name to load.
 */
package com.bradanix.medicinemanager.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StorageBitmapUtil {
    private static final String TAG = "StorageBitmapUtil";
    /**
     * Returns true when no IOException occurred; a file with the same name is overwritten.
     */
    public static boolean saveBitmapToInternalStorage(Context context, Bitmap bitmap, String filename) {
        // 获取应用内部存储的目录
        File directory = context.getFilesDir();
        // 创建文件对象
        File file = new File(directory, filename);

        // 声明输出流
        OutputStream outputStream = null;
        try {
            // 创建文件输出流对象
            outputStream = new FileOutputStream(file);

            // 将 Bitmap 压缩到文件中
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Failed to save bitmap: " + e.getMessage());
            return false;
        } finally {
            // 关闭输出流
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Bitmap loadBitmapFromInternalStorage(Context context, String filename) {
        // 获取应用内部存储的目录
        File directory = context.getFilesDir();
        // 创建文件对象
        File file = new File(directory, filename);

        // 声明输入流
        FileInputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            // 创建文件输入流对象
            inputStream = new FileInputStream(file);
            // 将文件内容解码为 Bitmap
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            Log.e(TAG, "Failed to load bitmap: " + e.getMessage());
        } finally {
            // 关闭输入流
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public static Bitmap decodeBase64String(String base64String) {
        // 解码得到 byte 数组
        byte[] decodedBytes = Base64.decode(base64String, Base64.DEFAULT);
        // 将 byte 数组转为 Bitmap
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }
}
