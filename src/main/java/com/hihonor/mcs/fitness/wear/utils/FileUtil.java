/*
 * Copies the bytes behind a ParcelFileDescriptor into a destination file, creating the file and
 * its parent directories as needed. writeToFile is synchronized on the class, so only one copy
 * runs at a time. It always closes the descriptor once it has one, and it logs each failure
 * instead of throwing it.
 */
package com.hihonor.mcs.fitness.wear.utils;

import android.os.ParcelFileDescriptor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * file util
 *
 */
public class FileUtil {
    private static final String TAG = FileUtil.class.getSimpleName();

    /**
     * 写文件到沙箱.
     *
     * @param parcelFileDescriptor parcelFileDescriptor
     * @param destFile destFile
     */
    public static synchronized void writeToFile(ParcelFileDescriptor parcelFileDescriptor,
                                                File destFile) {
        // The descriptor is closed here too, so the caller's handle is released on every early
        // return.
        if (destFile == null) {
            closeQuietly(parcelFileDescriptor);
            LogUtil.error(TAG, "getFile dest file is null");
            return;
        }
        if (parcelFileDescriptor == null) {
            LogUtil.error(TAG, "getFile parcelFileDescriptor is null");
            return;
        }
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        // An invalid descriptor cannot be read, so the copy is abandoned before any file is
        // created.
        if (fileDescriptor == null || !fileDescriptor.valid()) {
            closeQuietly(parcelFileDescriptor);
            LogUtil.warn(TAG, "fd is invalid");
            return;
        }
        long startTimeOfTransfer = System.currentTimeMillis();
        try {
            // The canonical path is absolute, so createFile finds a parent directory except at the
            // filesystem root.
            File file = createFile(destFile.getCanonicalPath());
            if (file == null) {
                LogUtil.error(TAG, "file is null");
                return;
            }
            try (BufferedInputStream inputStream = new BufferedInputStream(
                    new FileInputStream(fileDescriptor));
                 BufferedOutputStream outputStream = new BufferedOutputStream(
                         new FileOutputStream(file))) {
                // Bytes are copied in chunks of 2048; a 5000-byte source takes reads of 2048, 2048
                // and 904, then -1.
                int bufferSize = 2048;
                byte[] readBuffer = new byte[bufferSize];
                int length = inputStream.read(readBuffer);
                // An empty source still leaves an empty destination file, because createFile has
                // already made it.
                if (length == -1) {
                    LogUtil.warn(TAG, "inputStream is empty, do not write file");
                }
                while (length != -1) {
                    outputStream.write(readBuffer, 0, length);
                    length = inputStream.read(readBuffer);
                }
                outputStream.flush();
            } catch (IOException e) {
                // A partial copy is deleted, so callers see no file rather than a truncated one.
                LogUtil.error(TAG, "writeToFileFromPfd IOException");
                file.delete();
            }
        } catch (IOException e) {
            LogUtil.error(TAG, "writeToFileFromPfd IOException");
        } finally {
            // Runs after success or either IOException, so the descriptor is never left open after
            // the copy.
            closeQuietly(parcelFileDescriptor);
        }
        long endTimeOfTransfer = System.currentTimeMillis();
        LogUtil.debug(TAG,
                "copy file, duration " + (endTimeOfTransfer - startTimeOfTransfer) + "ms");
    }

    /**
     * 创建文件.
     *
     * @param destPath destPath
     * @return File
     * @throws IOException IOException
     */
    public static File createFile(String destPath) throws IOException {
        File file = new File(destPath);
        File parentFile = file.getParentFile();
        // A bare name such as "a.txt" has no parent, so null is returned and nothing is created.
        if (parentFile == null) {
            LogUtil.error(TAG, "createFileFromPfd parentFile is invalid");
            return null;
        }
        if (!parentFile.exists()) {
            // The mkdirs result is only logged; if it fails, createNewFile below throws an
            // IOException.
            boolean isFileMkdir = parentFile.mkdirs();
            LogUtil.debug(TAG, "createFileFromPfd isFileMkdir:" + isFileMkdir);
        }
        // An existing file is reused as is; writeToFile's FileOutputStream then truncates it
        // before writing.
        if (!file.exists()) {
            boolean isFileCreate = file.createNewFile();
            LogUtil.debug(TAG, "createFileFromPfd isFileCreate:" + isFileCreate);
        }
        return file;
    }

    /**
     * close without throwing
     *
     * @param closeable closeable
     */
    public static void closeQuietly(Closeable closeable) {
        // A null argument is ignored, and a failing close is logged rather than thrown.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtil.error(TAG, "closeQuietly IOException");
            }
        }
    }
}
