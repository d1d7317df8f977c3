/*
 * Catches uncaught exceptions across the whole process and writes a device report with the stack
 * trace to a text file in the app's external documents directory. It sends the same report as JSON
 * to a server, then passes the exception on to the handler that was installed before it. init must
 * run first, because it stores the Context that saveErrorLog uses and registers the shared
 * singleton as the default handler. saveErrorLog is static and can also be called directly for
 * exceptions the app catches itself.
 */
package com.bradanix.medicinemanager.exception;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ToastUtils;
import com.bradanix.medicinemanager.http.HttpUtil;
import com.bradanix.medicinemanager.util.TimeConversionUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();
    private static Context mContext;
    private Thread.UncaughtExceptionHandler defaultHandler;
    public static CrashHandler getInstance() {
        return instance;
    }
    public void init(Context context) {
        mContext = context;
        // Keeps the previous default handler, so that after the log is saved the exception still
        // reaches it and the process ends as usual.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping the case where this handler is already installed keeps a repeated init from
        // making the handler delegate to itself and loop.
        if (previous != this) {
            defaultHandler = previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        System.out.println("WRYCHH 捕获 " + t.getName() + " 异常 " + e.getMessage());
        try {
            saveErrorLog(e);
        } finally {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            }
        }
    }

    public static void saveErrorLog(Throwable error) {
        File errorDirectory = mContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (Objects.requireNonNull(errorDirectory).isDirectory()) {
            // keep at most 10 log files, removing the oldest first
            List<File> logList = new ArrayList<>(Arrays.asList(Objects.requireNonNull(errorDirectory.listFiles())));
            // Sorting by last-modified time puts the oldest file at index 0, so the loop below
            // deletes from the front. If a delete fails, the loop stops rather than retry the same
            // file forever.
            logList.sort((o1, o2) -> Long.compare(o1.lastModified(), o2.lastModified()));
            int size = logList.size();
            while (size > 10) {
                if (logList.get(0).delete()) {
                    logList.remove(0);
                    size = logList.size();
                } else {
                    break;
                }
            }
        }
        File errorFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), TimeConversionUtils.getCurrentTime() + ".txt");
        try {
            PrintWriter printWriter = new PrintWriter(errorFile);
            printWriter.print("品牌：" + Build.BRAND + "\r" + Build.DISPLAY + "\n");
            printWriter.print("系统版本：" + Build.VERSION.RELEASE + "\n");
            printWriter.print("API版本：" + Build.VERSION.SDK_INT + "\n");
            printWriter.print("芯片型号：" + Build.HARDWARE + "\n\r");
            error.printStackTrace(printWriter);
            printWriter.flush();
            printWriter.close();
            // The report is printed a second time into an in-memory writer, because the file
            // writer above is already closed and its text is not read back.
            StringWriter stringWriter = new StringWriter();
            PrintWriter uploadWriter = new PrintWriter(stringWriter, true);
            uploadWriter.print("品牌：" + Build.BRAND + "\r" + Build.DISPLAY + "\n");
            uploadWriter.print("系统版本：" + Build.VERSION.RELEASE + "\n");
            uploadWriter.print("API版本：" + Build.VERSION.SDK_INT + "\n");
            uploadWriter.print("芯片型号：" + Build.HARDWARE + "\n\r");
            error.printStackTrace(uploadWriter);
            try {
                JSONObject json = new JSONObject();
                json.put("errorLog", stringWriter.toString());
                // The upload runs asynchronously, and a failure does nothing here since the local
                // file is already written. A toast appears only for an HTTP 200 reply, after which
                // the response is closed.
                HttpUtil.INSTANCE.uploadErrorLog(json.toString(), new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {

                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) {
                        if (response.code() == 200) {
                            ToastUtils.showShort("日志上传成功");
                        }
                        response.close();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
