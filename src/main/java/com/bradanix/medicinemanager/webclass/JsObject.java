/*
 * Bridges the page loaded in a WebView to native Android features: the WebView can call each
 * @JavascriptInterface method, and most take their input as a JSON string parsed with Gson,
 * GsonUtil or JSONObject before handing the work to utilities, presenters or the hosting
 * MainActivity. Simple answers are returned directly as String, int, boolean or float.
 * Permission-gated and asynchronous work instead reports back later by posting evaluateJavascript
 * calls to named page functions such as addCalendarResult, addNotificationResult,
 * imageIdentifyResult, downloadWebPageResult and saveImageResult. Bridge calls arrive on a WebView
 * background thread, so the code moves view and activity work onto the UI thread with webView.post
 * or runOnUiThread. The activity and WebView passed to the constructor are shared by every method,
 * and methodList is filled once and then reused.
 */
package com.bradanix.medicinemanager.webclass;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.bradanix.medicinemanager.MainActivity;
import com.bradanix.medicinemanager.MainApplication;
import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.activity.CameraActivity;
import com.bradanix.medicinemanager.activity.FeedbackActivity;
import com.bradanix.medicinemanager.activity.ScanCodeActivity;
import com.bradanix.medicinemanager.activity.WidgetCardListActivity;
import com.bradanix.medicinemanager.activity.WidgetColorEditActivity;
import com.bradanix.medicinemanager.ai.DosageBean;
import com.bradanix.medicinemanager.ai.ImageIdentifyPresenter;
import com.bradanix.medicinemanager.bean.SaveImageBean;
import com.bradanix.medicinemanager.bean.Token;
import com.bradanix.medicinemanager.bean.VipPayBean;
import com.bradanix.medicinemanager.bean.webbean.AddCalendarBean;
import com.bradanix.medicinemanager.bean.webbean.AddCalendarResult;
import com.bradanix.medicinemanager.bean.webbean.AlarmBean;
import com.bradanix.medicinemanager.bean.webbean.DeleteCalendar;
import com.bradanix.medicinemanager.bean.webbean.DeleteSystemReminder;
import com.bradanix.medicinemanager.bean.webbean.EmailBean;
import com.bradanix.medicinemanager.bean.webbean.NotificationInfoBean;
import com.bradanix.medicinemanager.bean.webbean.NotificationResult;
import com.bradanix.medicinemanager.constants.ActivityRequestCod;
import com.bradanix.medicinemanager.constants.PermissionsRequestCod;
import com.bradanix.medicinemanager.database.dal.NotificationInfoDao;
import com.bradanix.medicinemanager.dialog.SettingPermissionsHintDialog;
import com.bradanix.medicinemanager.exception.CrashHandler;
import com.bradanix.medicinemanager.interfaces.VisionCallback;
import com.bradanix.medicinemanager.presenter.ClipboardPresenter;
import com.bradanix.medicinemanager.presenter.DownloadPresenter;
import com.bradanix.medicinemanager.presenter.HonorLiteWatchPresenter;
import com.bradanix.medicinemanager.presenter.HuaweiLiteWatchPresenter;
import com.bradanix.medicinemanager.presenter.PushPresenter;
import com.bradanix.medicinemanager.presenter.WebUpdatePresenter;
import com.bradanix.medicinemanager.presenter.WxPayPresenter;
import com.bradanix.medicinemanager.receiver.AutoBroadcastReceiver;
import com.bradanix.medicinemanager.util.AlarmUtil;
import com.bradanix.medicinemanager.util.BitmapUtil;
import com.bradanix.medicinemanager.util.CalendarUtil;
import com.bradanix.medicinemanager.util.DevicesUtil;
import com.bradanix.medicinemanager.util.FileUtil;
import com.bradanix.medicinemanager.util.GsonUtil;
import com.bradanix.medicinemanager.util.NotificationUtil;
import com.bradanix.medicinemanager.util.OpenAppUtil;
import com.bradanix.medicinemanager.util.SendSmsUtil;
import com.bradanix.medicinemanager.util.TipHelper;
import com.bradanix.medicinemanager.util.WidgetUtil;
import com.bradanix.medicinemanager.util.WxShareUtil;
import com.bradanix.medicinemanager.widget.Widget2x4ChoseMedicate;
import com.bradanix.medicinemanager.widget.WidgetDrinkWater;
import com.bradanix.medicinemanager.widget.WidgetHealthDay;
import com.bradanix.medicinemanager.widget.WidgetHealthDay_1x2;
import com.bradanix.medicinemanager.widget.WidgetHealthMedicate;
import com.bradanix.medicinemanager.widget.WidgetMedicateList;
import com.bradanix.medicinemanager.widget.WidgetMedicineReminder;
import com.bradanix.medicinemanager.widget.WidgetNoiseDetection;
import com.bradanix.medicinemanager.wxshare.WxShareBean;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsObject {

    private WebSettings webSettings;

    private MainActivity mainActivity;

    /**
     * A single Gson instance, shared by the methods below, both parses the page's JSON arguments
     * and serializes the result lists sent back to it.
     */
    private Gson gson = new Gson();

    private WebView webView;

    /**
     * Holds the cached method names for getMethodList. It stays null until the first call and is
     * reused after that.
     */
    private List<String> methodList;

    public JsObject(WebSettings webSettings, WebView webView, MainActivity mainActivity) {
        this.webSettings = webSettings;
        this.webView = webView;
        this.mainActivity = mainActivity;

        // NotificationUtil receives the activity as its context here, so later calls such as
        // deleteSystemReminder can reach its notification manager without passing a context.
        NotificationUtil.INSTANCE.setContext(mainActivity);
    }

    @JavascriptInterface
    public void reload(String url) {
        Log.e("==========", "刷新");
        // WebView methods must run on the UI thread, but bridge calls arrive on another thread, so
        // the reload is posted through runOnUiThread. It reloads the current page.
        mainActivity.runOnUiThread(() -> webView.reload());

    }

    /**
     * 刷新数据
     */
    @JavascriptInterface
    public void refreshCardData() {
        Log.e("dyd", "js call success");
        // 刷新全量数据，不读取本地数据，根据接口返回数据更新小组件
        WidgetUtil.refreshWidget(mainActivity);
        // 刷新手表表盘
        HuaweiLiteWatchPresenter.refresh("queryData", null, null);
        // 刷新荣耀手表表盘
        HonorLiteWatchPresenter.refresh("queryData", null, null);
    }

    /**
     * 刷新数据
     */
    @JavascriptInterface
    public void refreshWaterWidget() {
        Log.e("dyd", "js call success");
        // 刷新饮水小组件
        WidgetUtil.refreshDrinkWidget(mainActivity);
    }

    /**
     * Returns a fixed platform name so the shared page script can choose the Android code path.
     */
    @JavascriptInterface
    public String getSystem() {
        // 安卓手机
        return "Android";
    }

    @JavascriptInterface
    public void navigation() {
    }

    /**
     * 登录成功后把token保存到缓存中
     *
     * @param data
     */
    @JavascriptInterface
    public void loginToken(String data) {
        // Only the login token field is kept, stored under the "token" preference key.
        // getPillStewardToken and logout read that same key later.
        Token tokens = gson.fromJson(data, Token.class);
        Log.e("==========", "loginToken");
        SPStaticUtils.put("token", tokens.getLoginToken());
        // Push setup starts on a new background thread, so the bridge call returns without waiting
        // for it.
        new Thread(() -> PushPresenter.init(mainActivity)).start();
    }

    /**
     * 退出登录清除缓存
     */
    @JavascriptInterface
    public void logout(String data) {
        // Both values must be read before clear() below, because clear() removes every stored
        // preference.
        String token = SPStaticUtils.getString("token");
        boolean isShowPrivate = SPStaticUtils.getBoolean("isShowPrivateFlag", true);
        // With no stored token the user counts as logged out, so nothing is cleared.
        if (token == null || token.isEmpty()) {
            return;
        }
        SPStaticUtils.clear();
        // After clear() the flag is gone and getBoolean would fall back to its default of true.
        // Example: a stored false becomes absent after clearing, and writing false here keeps the
        // privacy prompt off.
        if (!isShowPrivate) {
            // 如果不显示隐私弹窗，关闭app关于隐私操作的状态
            SPStaticUtils.put("isShowPrivateFlag", false);
        }
    }

    @JavascriptInterface
    public void vibrator(String time) {
      // The page passes a numeric string. A non-numeric value makes Long.parseLong throw
      // NumberFormatException back into the bridge.
      TipHelper.INSTANCE.Vibrate(mainActivity,Long.parseLong(time));
    }


    /**
     * The real result reaches the page asynchronously through addCalendarResult. The return value
     * only reports right away that permissionsCalendar returned true ("noPermission"); in every
     * other case it is "".
     */
    @JavascriptInterface
    public String addCalendar(String calendarData) {
        Log.e("==========", "addCalendar_calendarData: " + calendarData);
        AddCalendarBean addCalendarBeans = gson.fromJson(calendarData, AddCalendarBean.class);
        Log.e("==========", "addCalendar_addCalendarBeans111: " + addCalendarBeans.toString());
        // This callback runs after the permission check. On a grant it creates one calendar event
        // per entry in calendarData and sends all results back together.
        boolean refusedBefore = mainActivity.permissionsCalendar(Manifest.permission.WRITE_CALENDAR, "用于添加服药提醒", isGranted -> {
            if (isGranted) {
                List<AddCalendarResult> addCalendarResults = new ArrayList<>();
                for (int i = 0; i < addCalendarBeans.getCalendarData().size(); i++) {
                    AddCalendarBean.CalendarDataDTO addCalendarBean = addCalendarBeans.getCalendarData().get(i);
                    Log.e("==========", "addCalendar_addCalendarBean222: " + addCalendarBean.toString());
                    Calendar calendarStart = Calendar.getInstance();
                    // Calendar months start at zero, so the page's 1-based month is reduced by
                    // one. Example: startMonth 3 becomes index 2, which is March. Seconds and
                    // milliseconds are not set, so they keep the values from the moment
                    // getInstance() was called.
                    calendarStart.set(addCalendarBean.getStartYear(),
                            addCalendarBean.getStartMonth() - 1,
                            addCalendarBean.getStartDate(),
                            addCalendarBean.getStartHourOfDay(),
                            addCalendarBean.getStartMinute());
                    long startTime = calendarStart.getTimeInMillis();

                    Calendar calendarEnd = Calendar.getInstance();
                    calendarEnd.set(addCalendarBean.getEndYear(),
                            addCalendarBean.getEndMonth() - 1,
                            addCalendarBean.getEndDate(),
                            addCalendarBean.getEndHourOfDay(),
                            addCalendarBean.getEndMinute());
                    long endTime = calendarEnd.getTimeInMillis();

                    // The event id returned by CalendarUtil is paired with the page's own id
                    // below. This lets the page later name the event in deleteCalendar.
                    long id = CalendarUtil.INSTANCE.addCalendarEvent(mainActivity,
                            addCalendarBean.getTitle(),
                            addCalendarBean.getDescription(),
                            startTime,
                            endTime,
                            addCalendarBean.getRrule(),
                            addCalendarBean.getRemindersMinutes());

                    AddCalendarResult addCalendarResult = new AddCalendarResult();
                    addCalendarResult.setCalendarId(id);
                    addCalendarResult.setId(addCalendarBean.getId());

                    addCalendarResults.add(addCalendarResult);
                }

                // The results are inserted as a JSON array literal, so the page function receives
                // an array object rather than a string. evaluateJavascript is posted to the
                // WebView's thread.
                webView.post(() -> webView.evaluateJavascript("javascript:addCalendarResult(" + gson.toJson(addCalendarResults) + ")", value -> {
                }));
            } else {
                // On denial the page function receives the string 'noPermission' in place of an
                // array.
                webView.post(() -> webView.evaluateJavascript("javascript:addCalendarResult('noPermission')", value -> {
                }));
            }
        });
        // This describes the value returned by permissionsCalendar. The callback above may still
        // run separately.
        if (refusedBefore) {
            return "noPermission";
        } else {
            return "";
        }
    }

    @JavascriptInterface
    public String deleteCalendar(String calendarIds) {
        Log.e("=========", "deleteCalendar: " + calendarIds);
        // Any input that contains "IOS" returns a single space at once. It is never parsed and no
        // permission is requested.
        if (calendarIds.contains("IOS")) {
            return " ";
        } else {
            boolean refusedBefore = mainActivity.permissionsCalendar(Manifest.permission.WRITE_CALENDAR, "用于管理服药提醒", isGranted -> {
                if (isGranted) {
                    //已获得权限,删除日历提醒
                    DeleteCalendar deleteCalendar = gson.fromJson(calendarIds, DeleteCalendar.class);
                    for (int i = 0; i < deleteCalendar.getCalendarIds().size(); i++) {

                        CalendarUtil.INSTANCE.deleteCalendarEvent(mainActivity, deleteCalendar.getCalendarIds().get(i));
                    }
                } else {
                    // Only a denial is reported back. Successful deletions send the page no
                    // callback.
                    webView.post(() -> webView.evaluateJavascript("javascript:deleteCalendarResult('noPermission')", value -> {
                    }));
                }
            });
            if (refusedBefore) return "noPermission";
            return "";
        }

    }


    // 添加系统提醒
    @JavascriptInterface
    public void addNotification(String notificationData) {
        Log.e("==========", "addNotification: " + notificationData);
        // For each entry this schedules an exact alarm, stores the entry and records an (id,
        // localhostId) pair. All pairs are then sent to the page in one addNotificationResult
        // call.
        NotificationInfoBean notificationInfoBean = gson.fromJson(notificationData, NotificationInfoBean.class);
        List<NotificationResult> notificationResults = new ArrayList<>();
        for (int i = 0; i < notificationInfoBean.getLocalhostData().size(); i++) {
            NotificationInfoBean.LocalhostDataDTO notificationInfo = notificationInfoBean.getLocalhostData().get(i);
            Calendar calendar = Calendar.getInstance();
            // The trigger time is built just as sendAlarmManger builds it: month minus one,
            // seconds and milliseconds from the current time.
            calendar.set(notificationInfo.getYear(), notificationInfo.getMonth() - 1, notificationInfo.getDate(), notificationInfo.getHour(), notificationInfo.getMinute());
            long triggerAt = calendar.getTimeInMillis();
            sendAlarmManger(notificationInfo);

            // The trigger time in epoch milliseconds doubles as the entry's local id. It is stored
            // with the record and returned to the page, which passes such ids to
            // deleteNotification.
            notificationInfo.setLocalhostId(triggerAt);
            //发送通知后，把数据本地保存
            NotificationInfoDao.INSTANCE.insert(notificationInfo);

            NotificationResult notificationResult = new NotificationResult();
            notificationResult.setLocalhostId(triggerAt);
            notificationResult.setId(notificationInfo.getId());

            notificationResults.add(notificationResult);
        }

        Log.e("==========", "addNotification id : " + gson.toJson(notificationResults));
        // The result list is inserted as a JSON array literal and evaluated on the WebView's
        // thread.
        webView.post(() -> webView.evaluateJavascript("javascript:addNotificationResult(" + gson.toJson(notificationResults) + ")", value -> {
        }));
    }

    // 删除系统提醒
    @JavascriptInterface
    public void deleteNotification(String data) {
        // Input that contains "IOS" is ignored. For any other input, each id in the parsed list is
        // turned into a String for the DAO delete.
        if (!data.contains("IOS")) {
            Log.e("==========", "notificationInfoId: " + data);
            DeleteSystemReminder deleteSystemReminder = gson.fromJson(data, DeleteSystemReminder.class);
            for (int i = 0; i < deleteSystemReminder.getIds().size(); i++) {
                NotificationInfoDao.INSTANCE.delete(String.valueOf(deleteSystemReminder.getIds().get(i)));
            }
        }
    }


    /**
     * 删除系统通知
     *
     * @param data
     */
    @JavascriptInterface
    public void deleteSystemReminder(String data) {
        // Every failure here, including a non-integer data string, is caught and logged. The page
        // never sees an error.
        try {
            if (data.contains("IOS")) {
                Log.e("dyd", "删除的是IOS提醒不调用。");
                return;
            }
            // Data must be the plain integer notification id. It is cancelled on the notification
            // manager that NotificationUtil set up in the constructor.
            int id = Integer.parseInt(data);
            NotificationUtil.INSTANCE.getNotificationManager().cancel(id);
        } catch (Exception e) {
            Log.e("dyd", "deleteSystemReminder fail");
        }
    }

    @JavascriptInterface
    public void addAlarm(String alarmData) {
        Log.e("==========", "addAlarm: " + alarmData);
        // Each entry in alarmData is handed to AlarmUtil.setAlarm in order. Nothing is reported
        // back to the page.
        AlarmBean alarmBean = gson.fromJson(alarmData, AlarmBean.class);
        for (int i = 0; i < alarmBean.getAlarmData().size(); i++) {
            AlarmUtil.INSTANCE.setAlarm(alarmBean.getAlarmData().get(i), mainActivity);
        }

    }

    @JavascriptInterface
    public void addWidgetToAndroid(int type) {
        Log.e("dyd", "addWidgetToAndroid:" + type);
        // Maps the page's type code to a widget class for WidgetUtil.addWidget. Example: type 6
        // selects WidgetDrinkWater. Code 1, or any value outside 0 and 2 to 8, does nothing.
        switch (type) {
            case 2:
                // 弹出当前药品列表的 2x3 快捷添加小组件
                WidgetUtil.addWidget(mainActivity, WidgetHealthMedicate.class);
                break;
            case 3:
                // 弹出当前药品列表的 1x3 快捷添加小组件
                WidgetUtil.addWidget(mainActivity, WidgetMedicateList.class);
                break;
            case 4:
                // 弹出噪音检测小组件
                WidgetUtil.addWidget(mainActivity, WidgetNoiseDetection.class);
                break;
            case 5:
                // 弹出当前药品列表的 2x4 快捷选药小组件
                WidgetUtil.addWidget(mainActivity, Widget2x4ChoseMedicate.class);
                break;
            case 6:
                // 饮水
                WidgetUtil.addWidget(mainActivity, WidgetDrinkWater.class);
                break;
            case 7:
                // 用药提醒
                WidgetUtil.addWidget(mainActivity, WidgetMedicineReminder.class);
                break;
            case 8:
                // 健康给药
                WidgetUtil.addWidget(mainActivity, WidgetHealthDay_1x2.class);
                break;
            case 0:
                // 弹出健康给药小组件
                WidgetUtil.addWidget(mainActivity, WidgetHealthDay.class);
                break;
            default:
                break;
        }
    }

    @JavascriptInterface
    public void deleteAlarm(String id) {
        // The id string goes unchanged to AlarmUtil.dismissAlarm.
        AlarmUtil.dismissAlarm(id, mainActivity);
    }

    @JavascriptInterface
    public void takePhoto(String json) {
        try {
            // The JSON must contain a "description" key, which is passed on to CameraActivity. A
            // missing key or bad JSON throws JSONException, which is written to the crash log. The
            // activity starts under REQUEST_CHOOSER_RESULT_CODE, the same code
            // openImageChooserActivity uses.
            JSONObject object = new JSONObject(json);
            String description = object.getString("description");
            // 调用摄像头
            OpenAppUtil.startForResult(mainActivity, CameraActivity.class, ActivityRequestCod.REQUEST_CHOOSER_RESULT_CODE, description);
        } catch (JSONException e) {
            CrashHandler.saveErrorLog(e);
        }
    }

    @JavascriptInterface
    public void startFeedback(String json) {
        Log.e("WRYCHH", "startFeedback: " + json);
        // 启动反馈提交界面
        Intent intent = new Intent(mainActivity, FeedbackActivity.class);
        // The raw JSON is forwarded unparsed as the "startFeedback" extra for FeedbackActivity.
        intent.putExtra("startFeedback", json);
        mainActivity.startActivity(intent);
    }

    @JavascriptInterface
    public int statusBarHight(String json) {
        // Returns the status bar height exactly as BarUtils reports it.
        return BarUtils.getStatusBarHeight();
    }


    /**
     * 照片采集
     *
     * @param json
     */
    @JavascriptInterface
    public void imageIdentify(String json) {
        try {
            // "src" holds a base64 image. An empty src does nothing, and the page then gets no
            // imageIdentifyResult call at all.
            JSONObject object = new JSONObject(json);
            String src = object.getString("src");
            if (!src.isEmpty()) {
                Bitmap bitmap = BitmapUtil.INSTANCE.base64ToBitmap(src);
                ImageIdentifyPresenter.startIdentifyDosageBean(bitmap, new VisionCallback<DosageBean>() {
                    @Override
                    public void onResult(DosageBean result) {
                        // The result JSON is wrapped in single quotes, so the page receives it as
                        // a string it must parse itself. A null result sends the text error.
                        String javascript = "javascript:imageIdentifyResult('";
                        if (result == null) {
                            javascript += "error";
                        } else {
                            javascript += gson.toJson(result);
                        }
                        javascript += "')";
                        final String script = javascript;
                        webView.post(() -> webView.evaluateJavascript(script, value -> {
                        }));
                    }

                    @Override
                    public void onError(int error) {
                        // The numeric error code is dropped. The page only ever sees 'error'.
                        webView.post(() -> webView.evaluateJavascript("javascript:imageIdentifyResult('error')", value -> {
                        }));
                    }

                    @Override
                    public void onProcessing(float percent) {

                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // region 图片选择
    // 跳转到系统文件选择界面
    private void openImageChooserActivity() {
        // Opens the system picker limited to images. Its result returns under
        // REQUEST_CHOOSER_RESULT_CODE.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        mainActivity.startActivityForResult(intent, ActivityRequestCod.REQUEST_CHOOSER_RESULT_CODE);
    }

    /**
     * Holds the dialog shown by showCustomizeDialog so its button handlers can dismiss it. It is
     * assigned from builder.show(), and no click can happen before that.
     */
    private AlertDialog selectPictureDialog;

    /**
     * Shows a three-button chooser: gallery, camera or cancel. The description is used as the
     * rationale text for the camera permission request.
     */
    private void showCustomizeDialog(String description) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        final View dialogView = LayoutInflater.from(mainActivity)
                .inflate(R.layout.dialog_select_picture, null);
        builder.setView(dialogView);

        dialogView.findViewById(R.id.picture).setOnClickListener(v -> {
            // 选择相册
            openImageChooserActivity();
            selectPictureDialog.dismiss();
        });
        dialogView.findViewById(R.id.camera).setOnClickListener(v -> {
            // The camera is launched only after CAMERA permission is granted. On denial a hint
            // dialog about the settings is shown.
            mainActivity.permissions(Manifest.permission.CAMERA, description, PermissionsRequestCod.CAMERA_COD, isGranted -> {
                if (isGranted) {
                    // 调用摄像头
                    dispatchTakePictureIntent();
                } else {
                    // 设置动态权限
                    new SettingPermissionsHintDialog(mainActivity, Manifest.permission.CAMERA);
                }
            });
            // The chooser closes right away, without waiting for the permission result.
            selectPictureDialog.dismiss();
        });
        dialogView.findViewById(R.id.cancel).setOnClickListener(v -> {
            //关闭dialog
            selectPictureDialog.dismiss();
        });
        // show() both builds and displays the dialog, and the returned instance is what the click
        // handlers above dismiss.
        selectPictureDialog = builder.show();
    }


    // 跳转到系统照片拍摄界面
    private void dispatchTakePictureIntent() {
        // Nothing happens if no app can handle image capture, or if the file cannot be created. An
        // IOException leaves photoFile null, so the launch is skipped silently.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 确保有活动来处理意图
        if (takePictureIntent.resolveActivity(mainActivity.getPackageManager()) != null) {
            // 创建应该存储照片的文件
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // 错误发生时，文件不应该被创建
            }
            // 继续只有在文件成功创建的情况下
            if (photoFile != null) {
                // The authority string must match a FileProvider declared by the app. The content
                // URI lets the camera app write into this app's file.
                Uri photoURI = FileProvider.getUriForFile(mainActivity,
                        "com.bradanix.medicinemanager.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The file path is stored on the activity before launch. When EXTRA_OUTPUT is set,
                // the capture result does not carry the image path.
                mainActivity.setCurrentPhotoPath(photoFile.getAbsolutePath());
                Log.e("=============", "onActivityResult: 拍照路径" + photoURI);
                mainActivity.startActivityForResult(takePictureIntent, ActivityRequestCod.REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    // 在指定目录下创建新的照片图像文件
    private File createImageFile() throws IOException {
        // 创建 Image 文件名
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The prefix has the form JPEG_yyyyMMdd_HHmmss_.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // createTempFile adds random digits between the prefix and ".jpg", so two captures in the
        // same second still get different names. If getExternalFilesDir returns null, the system
        // temp directory is used instead.
        return File.createTempFile(
                imageFileName,  /* 前缀 */
                ".jpg",         /* 后缀 */
                mainActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* 目录 */
        );
    }


    // 跳转到设置页面
    @JavascriptInterface
    public void jumpPermissionSettings() {
        // A "package:" URI built from this app's package name opens its own details page in system
        // settings.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", mainActivity.getPackageName(), null));
        mainActivity.startActivity(intent);
    }

    // 获取版本名称
    @JavascriptInterface
    public String getVersion() {
        // An empty string is returned if the package lookup fails.
        String versionName = "";
        try {
            PackageManager packageManager = mainActivity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mainActivity.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @JavascriptInterface
    public void openAppStore() {
        OpenAppUtil.openAppStore(mainActivity);
    }

    @JavascriptInterface
    public void downloadApp(String json) {
        // Delegates the app download to DownloadPresenter using the activity.
        DownloadPresenter.downloadApp(mainActivity);
    }


    @JavascriptInterface
    public float getSystemFontScale() {
        return DevicesUtil.getSystemFontScale(mainActivity);
    }


    // region H5调用Java原生代码
    @JavascriptInterface
    public void sendSms(String json) {
        try {
            // Both "number" and "message" are required. If either is missing, a JSONException is
            // printed and no SMS is sent.
            JSONObject object = new JSONObject(json);
            String number = object.getString("number");
            String message = object.getString("message");
            SendSmsUtil.send(mainActivity, number, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public int senEmail(String json) {
        // Returns 0 for null or empty input without launching anything. A return of 1 only means
        // the chooser was started, not that mail was sent.
        if (json == null || json.isEmpty()) {
            return 0;
        }
        EmailBean emailBean = GsonUtil.fromJson(json, EmailBean.class);
        // 设置邮件的意图
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email.
        intent.setType("message/rfc822");

        // 设置收件人
        intent.putExtra(Intent.EXTRA_EMAIL, emailBean.getRecipient());
        // 设置邮件主题
        intent.putExtra(Intent.EXTRA_SUBJECT, emailBean.getSubject());
        // 设置邮件内容
        intent.putExtra(Intent.EXTRA_TEXT, emailBean.getContent());

        // 发送或选择邮件客户端
        mainActivity.startActivity(Intent.createChooser(intent, "请选择邮件发送软件"));
        return 1;
    }

    @JavascriptInterface
    public String getPillStewardToken() {
        // Returns whatever loginToken stored under "token". Logout removes it with clear().
        return SPStaticUtils.getString("token");
    }

    @JavascriptInterface
    public void finishApp() {
        mainActivity.finish();
    }

    @JavascriptInterface
    public void saveConvertId(String json) {
        try {
            // The value is read from the "saveConvertId" key. A missing key prints a JSONException
            // and saves nothing.
            JSONObject object = new JSONObject(json);
            String id = object.getString("saveConvertId");
            FileUtil.saveConvertId(mainActivity, id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String getDevicesType() {
        return DevicesUtil.getDevicesType();
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        return DevicesUtil.getDeviceInfo(mainActivity);
    }

    @JavascriptInterface
    public String getSystemVersion() {
        // Example: release "13" on API level 33 yields "Android13 (API33)", with no space after
        // "Android" or "API".
        return "Android" + Build.VERSION.RELEASE + " (API" + Build.VERSION.SDK_INT +")";
    }

    @JavascriptInterface
    public String getSchemeParamesCallback() {
        // The invite JSON from the activity is returned as text. Null gives an empty string.
        JSONObject invite = mainActivity.getInvite();
        if (invite == null) {
            return "";
        }
        return invite.toString();
    }

    @JavascriptInterface
    public void clearSchemeParames() {
        // Sets the activity's inviteData field to null directly from the bridge thread.
        mainActivity.inviteData = null;
    }


    @JavascriptInterface
    public String getMethodList() {
        // The list is built only once. getMethods() returns every public method, including those
        // inherited from Object and methods without @JavascriptInterface. Their order is not
        // fixed.
        if (methodList == null) {
            methodList = new ArrayList<>();
            Method[] methods = JsObject.class.getMethods();
            for (Method method : methods) {
                methodList.add(method.getName());
            }
        }

        // The cached names are returned as a JSON array string.
        return GsonUtil.toJson(methodList);
    }

    /**
     * 用于更新后台端更新
     *
     * @param downloadUrl
     */
    @JavascriptInterface
    public void downloadWebPage(String downloadUrl) {
        // The callback's Boolean result is turned into 'success' or 'error'. Both null and false
        // count as error.
        WebUpdatePresenter.update(mainActivity, downloadUrl, result -> {
            String javascript = "javascript:downloadWebPageResult('";
            if (result == null || !result) {
                javascript += "error";
            } else {
                javascript += "success";
            }
            javascript += "')";
            final String script = javascript;
            webView.post(() -> webView.evaluateJavascript(script, value -> {
            }));
        });
    }


    @JavascriptInterface
    public int jumpWechat() {
        // Always returns 1, whether or not the app was opened.
        OpenAppUtil.startWeChat(mainActivity);
        return 1;
    }

    @JavascriptInterface
    public int wxShareText(String json) {
        WxShareBean wxShareBean = GsonUtil.fromJson(json, WxShareBean.class);
        boolean result = WxShareUtil.shareText(wxShareBean.getTitle(),
                wxShareBean.getDescription(),
                wxShareBean.getScene());
        // Returns 1 on success. On failure it returns 0 and still tries the fallback below.
        int flag = result ? 1 : 0;
        if (flag == 0) {
            // 分享失败时，使用降级方案
            OpenAppUtil.weChatShareText(mainActivity, wxShareBean.getDescription());
        }
        return flag;
    }

    @JavascriptInterface
    public int wxShareImage(String json) {
        WxShareBean wxShareBean = GsonUtil.fromJson(json, WxShareBean.class);

        // 降级方案分享图片到微信
        OpenAppUtil.weChatShareImage(mainActivity, wxShareBean.getBase64());
        return 1;
    }

    @JavascriptInterface
    public int wxShareWebPage(String json) {
        WxShareBean wxShareBean = GsonUtil.fromJson(json, WxShareBean.class);
        boolean result = WxShareUtil.shareWebPage(wxShareBean.getWebpageUrl(),
                wxShareBean.getTitle(),
                wxShareBean.getDescription(),
                wxShareBean.getBase64(),
                wxShareBean.getScene());
        // Returns 1 or 0 based on the share result. Unlike wxShareText, there is no fallback.
        return result ? 1 : 0;
    }

    @JavascriptInterface
    public int wxShareMimiProgram(String json) {
        WxShareBean wxShareBean = GsonUtil.fromJson(json, WxShareBean.class);
        boolean result = WxShareUtil.shareMimiProgram(wxShareBean.getUserName(),
                wxShareBean.getBase64(),
                wxShareBean.getTitle(),
                wxShareBean.getDescription());
        // Returns 1 or 0 from the share call. Only the user name, image, title and description
        // fields are used.
        return result ? 1 : 0;
    }

    @JavascriptInterface
    public String getPasteData() {
        // The presenter is given the activity before each clipboard access.
        ClipboardPresenter.init(mainActivity);
        return ClipboardPresenter.getClipText();
    }

    @JavascriptInterface
    public void setPasteData(String pasteData) {
        ClipboardPresenter.init(mainActivity);
        // The text is copied with the "text/plain" MIME type.
        ClipboardPresenter.copyText("text/plain", pasteData);
    }

    @JavascriptInterface
    public void saveImage(String json) {
        SaveImageBean saveImageBean = GsonUtil.fromJson(json, SaveImageBean.class);
        // The base64 "base64" field becomes a Bitmap and is saved under fileName. A null callback
        // result is reported as 'error'.
        Bitmap bitmap = BitmapUtil.INSTANCE.base64ToBitmap(saveImageBean.getBase64());
        String fileName = saveImageBean.getFileName();
        FileUtil.saveImage(mainActivity, bitmap, fileName, result -> {
            String javascript = "javascript:saveImageResult('";
            if (result == null) {
                javascript += "error";
            } else {
                javascript += "success";
            }
            javascript += "')";
            final String script = javascript;
            webView.post(() -> webView.evaluateJavascript(script, value -> {
            }));
        });
    }

    @JavascriptInterface
    public int getPushStatus() {
        // Turns the boolean into 1 or 0 for the page.
        return PushPresenter.notificationsIsEnable(mainActivity) ? 1 : 0;
    }

    @JavascriptInterface
    public void openPush() {
        PushPresenter.openNotifications(mainActivity);
    }

    @JavascriptInterface
    public boolean haveNotificationsPermission() {
        // From API 33 onward, the runtime POST_NOTIFICATIONS permission decides the answer.
        // Earlier versions check whether notifications are enabled for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // android 13(安卓33) 以后判断有没有适用于安卓13系统推送权限
            return mainActivity.havePermissions(Manifest.permission.POST_NOTIFICATIONS);
        }
        return NotificationManagerCompat.from(mainActivity).areNotificationsEnabled();
    }

    @JavascriptInterface
    public void browserSearch(String content) {
        OpenAppUtil.browserSearch(mainActivity, content);
    }

    @JavascriptInterface
    public void scanCode(String desc) {
        // ScanCodeActivity always gets this fixed rationale text. Its result returns under
        // REQUEST_SCAN_RESULT_CODE.
        OpenAppUtil.startForResult(mainActivity, ScanCodeActivity.class, ActivityRequestCod.REQUEST_SCAN_RESULT_CODE, "用于药品条形码识别");
    }

    @JavascriptInterface
    public void openNfcPage() {
        // Only shows a toast pointing the caller to nfcWrite.
        ToastUtils.showShort("请通过nfcWrite发起NFC写入");
    }

    @JavascriptInterface
    public void openWidgetCardListPage() {
        OpenAppUtil.start(mainActivity, WidgetCardListActivity.class);
    }

    @JavascriptInterface
    public void openWidgetColorEditPage(String json) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity is started on the UI thread, with the raw JSON passed to
                // createIntent.
                mainActivity.startActivity(WidgetColorEditActivity.createIntent(mainActivity, json));
            }
        });
    }

    /**
     * 微信支付
     *
     * @param json
     */
    @JavascriptInterface
    public void wxPay(String json) {
        VipPayBean vipPayBean = GsonUtil.fromJson(json, VipPayBean.class);
        // Passes both the parsed payment bean and the WebView to WxPayPresenter.
        WxPayPresenter.pay(mainActivity, webView, vipPayBean);
    }

    @JavascriptInterface
    public void nfcWrite(String json) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The raw JSON is handed to the activity on the UI thread to prepare the NFC
                // write.
                mainActivity.prepareNfcWrite(json);
            }
        });
    }

    /**
     * Schedules one exact alarm that sends a broadcast to AutoBroadcastReceiver at the entry's
     * time. The title and description travel as extras.
     */
    private void sendAlarmManger(NotificationInfoBean.LocalhostDataDTO data) {
        // 使用AlarmManager定时发送广播
        NotificationInfoDao.INSTANCE.getNotificationInfo();
        AlarmManager alarmManager = (AlarmManager) MainApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent intentAlarm = new Intent(MainApplication.getAppContext(), AutoBroadcastReceiver.class);
        intentAlarm.setAction("VIDEO_TIMER");
        intentAlarm.putExtra("title", data.getTitle());
        intentAlarm.putExtra("description", data.getDescription());

        PendingIntent pendingIntent;
        // From API 31 only FLAG_IMMUTABLE is set; earlier versions also add FLAG_ONE_SHOT. The
        // request code comes from getSerialId(). Extras are ignored when PendingIntents are
        // compared, so a different request code lets several reminders with the same action exist
        // side by side.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // 安卓12及以上
            pendingIntent = PendingIntent.getBroadcast(MainApplication.getAppContext(),
                    MainApplication.getAppContext().getSerialId(),
                    intentAlarm, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(MainApplication.getAppContext(),
                    MainApplication.getAppContext().getSerialId(), intentAlarm,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }

        Calendar calendar = Calendar.getInstance();
        // Months are reduced by one, as in addNotification. Seconds and milliseconds come from the
        // current time.
        calendar.set(data.getYear(), data.getMonth() - 1, data.getDate(), data.getHour(), data.getMinute());
        long triggerAt = calendar.getTimeInMillis();

        // RTC_WAKEUP uses wall-clock time and wakes the device. setExactAndAllowWhileIdle fires
        // even in idle mode. A trigger time already in the past fires as soon as possible.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
    }
    // endregion


}
