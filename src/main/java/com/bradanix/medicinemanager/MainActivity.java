/*
 * Hosts the app's web front end in a WebView and bridges it to native features: NFC tag reading
 * and writing, widget deep links, invite query parameters, locally broadcast pay results, camera
 * and file pickers, runtime permissions and a web bundle version check. Native results reach the
 * page by evaluating JavaScript functions such as nfcJump, nfcWriteResult, takePhotoResult,
 * scanCodeResult and WxPayResult. The page may not be ready when results arrive, so onPageLoaded
 * gates delivery: it turns true when progress reaches 100 after a page start, and NFC jumps and
 * widget routes wait in pending fields until then. A timer polls onPageLoaded every second and
 * runs the version check once. A static reference to the latest instance lets other classes reach
 * the activity and its binding.
 */
package com.bradanix.medicinemanager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;
import androidx.core.splashscreen.SplashScreen;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.bradanix.medicinemanager.activity.CameraActivity;
import com.bradanix.medicinemanager.base.PermissionsActivity;
import com.bradanix.medicinemanager.bean.ResponseBean;
import com.bradanix.medicinemanager.bean.VersionDetailsBean;
import com.bradanix.medicinemanager.constants.ActivityRequestCod;
import com.bradanix.medicinemanager.databinding.ActivityMainBinding;
import com.bradanix.medicinemanager.databinding.DialogPrivacyBinding;
import com.bradanix.medicinemanager.exception.CrashHandler;
import com.bradanix.medicinemanager.http.HttpUtil;
import com.bradanix.medicinemanager.nfc.NfcManager;
import com.bradanix.medicinemanager.nfc.NfcResult;
import com.bradanix.medicinemanager.presenter.HonorLiteWatchPresenter;
import com.bradanix.medicinemanager.presenter.HuaweiLiteWatchPresenter;
import com.bradanix.medicinemanager.presenter.PushPresenter;
import com.bradanix.medicinemanager.presenter.WebUpdatePresenter;
import com.bradanix.medicinemanager.util.BitmapUtil;
import com.bradanix.medicinemanager.util.GsonUtil;
import com.bradanix.medicinemanager.util.OpenAppUtil;
import com.bradanix.medicinemanager.util.UriUtils;
import com.bradanix.medicinemanager.webclass.JsObject;
import com.bradanix.medicinemanager.widget.WidgetHealthDay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends PermissionsActivity {
    /**
     * Log tag used by the WebView client callbacks.
     */
    private String TAG = "WEB_MAIN";
    private ActivityMainBinding binding;
    /**
     * Set in onPageStarted and cleared when progress reaches 100, so the load-complete block in
     * onProgressChanged runs once per page start rather than on every 100% callback.
     */
    private boolean INTERNET_FLAG = false;
    /**
     * WebView file chooser callback, held from onShowFileChooser until onActivityResult passes it
     * the chosen URIs or null and clears it.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Polls for page load on its own thread and is cancelled and nulled once the version check has
     * been scheduled.
     */
    private Timer getWebVersionTimer;
    /**
     * Read when REQUEST_IMAGE_CAPTURE returns. It is set from outside through setCurrentPhotoPath.
     */
    private String currentPhotoPath;
    private Handler handler;
    /**
     * Assigned in onCreate and handed out by getMainActivity, so it points at the most recently
     * created instance.
     */
    private static MainActivity mainActivity;
    private NfcAdapter nfcAdapter;
    /**
     * Intent extra naming a web route. consumeWidgetPage only acts on values starting with
     * /remind.
     */
    public static final String EXTRA_WIDGET_PAGE = "widgetPage";
    /**
     * Volatile because the version-check timer reads it from its own thread while the main thread
     * writes it.
     */
    private volatile boolean onPageLoaded;
    /**
     * JSON string literal of NFC content that arrived before the page loaded. It is only touched
     * inside WebView posts and onProgressChanged, and a newer jump replaces an older one.
     */
    private String pendingNfcJumpJson;
    /**
     * Volatile because it is cleared in onPause and in handleNfcWriteTag, which also runs from the
     * reader-mode callback off the main thread.
     */
    private volatile String pendingNfcWriteData;
    /**
     * Keeps onPageFinished from running goEveryHealth more than once for this activity instance.
     */
    private boolean isJavaScriptMethodCalled = false;

    /**
     * Returns the launch or new-intent URI query as JSON, or null until a URI with query
     * parameters has arrived.
     */
    public JSONObject getInvite() {
        return inviteData;
    }

    /**
     * Replaced rather than merged each time analysisInvite sees a URI that has query parameters.
     */
    public JSONObject inviteData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate, as the AndroidX splash screen API requires for the
        // starting activity.
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        mainActivity = this;
        // May be null on devices without NFC. prepareNfcWrite fetches it again before giving up.
        nfcAdapter = NfcManager.getAdapter(this);
        analysisInvite(getIntent().getData());
        loadWebView();
        // Runs after loadWebView because sendNfcJump posts to the WebView and parks the result in
        // pendingNfcJumpJson while the page is still loading.
        forwardNfcIntentIfNeeded(getIntent());
        KeyboardUtils.fixAndroidBug5497(this);
        initClick();
        // Push setup runs on a background thread, while the two presenter inits that follow run on
        // the main thread.
        new Thread(() -> PushPresenter.init(this)).start();
        HuaweiLiteWatchPresenter.init(this);
        HonorLiteWatchPresenter.init(this);
        // Unregistered in onDestroy. The action string must match the one the pay result sender
        // broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver, new IntentFilter("com.bradanix.medicinemanager.WECHAT_PAY_RESULT"));
        // A widget route in the launch intent is stored as pending and navigated once the page
        // finishes loading.
        consumeWidgetPage(getIntent());
        showPrivacyIfNeeded();
    }

    /**
     * Asks for the privacy consent on start until it is given: agree stores isShowPrivateFlag=false,
     * cancel closes the app.
     */
    private void showPrivacyIfNeeded() {
        // Defaults to true, so the dialog shows on first run and on every start until agree stores
        // false.
        if (!SPStaticUtils.getBoolean("isShowPrivateFlag", true)) {
            return;
        }
        DialogPrivacyBinding privacy = DialogPrivacyBinding.inflate(getLayoutInflater());
        Dialog dialog = new Dialog(this, com.google.android.material.R.style.Theme_Material3_Light_Dialog_Alert);
        // Not cancelable, so back or an outside touch cannot dismiss it. Only the agree and cancel
        // buttons close it.
        dialog.setCancelable(false);
        dialog.setContentView(privacy.getRoot());
        privacy.tvAgree.setOnClickListener(v -> {
            SPStaticUtils.put("isShowPrivateFlag", false);
            dialog.dismiss();
        });
        privacy.tvCancel.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
        dialog.show();
    }

    /**
     * On API 26+ launchers that support pinning, asks to pin the WidgetHealthDay widget and
     * broadcasts to it through the PendingIntent once pinned. Otherwise it does nothing.
     */
    private void addWidget() {
        // 创建一个AppWidgetManager实例
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName myProvider = new ComponentName(this, WidgetHealthDay.class);

        // 检查是否支持自动请求添加widget
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && appWidgetManager.isRequestPinAppWidgetSupported()) {
            // 创建一个PendingIntent来请求添加widget
            Intent updateIntent = new Intent(this, WidgetHealthDay.class);
            // FLAG_IMMUTABLE is needed because newer platform versions require PendingIntents to
            // declare mutability.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, updateIntent, PendingIntent.FLAG_IMMUTABLE);

            // 请求添加widget
            appWidgetManager.requestPinAppWidget(myProvider, null, pendingIntent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls, such as the one in onPageFinished,
        // see this intent's extras.
        setIntent(intent);
        forwardNfcIntentIfNeeded(intent);
        // Unlike the onPageFinished path, this runs goEveryHealth at once without waiting for the
        // page or a delay, and it is not limited by isJavaScriptMethodCalled.
        if (intent.getBooleanExtra("isJumpEveryHealth", false)) {
            binding.webView.evaluateJavascript("goEveryHealth()", value -> {
                Log.e("dyd:", "newIntent goEveryHealth");
            });
        }
        consumeWidgetPage(intent);
        analysisInvite(intent.getData());
    }

    /**
     * Only routes starting with /remind are accepted. The extra is removed so the same Intent
     * object cannot trigger the navigation a second time. If the page is already loaded the route
     * is pushed now; otherwise onProgressChanged flushes it.
     */
    private void consumeWidgetPage(Intent intent) {
        if (intent == null) return;
        String page = intent.getStringExtra(EXTRA_WIDGET_PAGE);
        if (page != null && page.startsWith("/remind")) {
            intent.removeExtra(EXTRA_WIDGET_PAGE);
            pendingWidgetPage = page;
            if (onPageLoaded) {
                flushWidgetPage();
            }
        }
    }

    private String pendingWidgetPage;

    private void flushWidgetPage() {
        // The binding check covers a call that arrives before onCreate has inflated the layout.
        if (pendingWidgetPage == null || binding == null) return;
        // Backslashes and single quotes are stripped because the path is spliced into a
        // single-quoted JS literal. For example, /remind?n=it's becomes /remind?n=its.
        String page = pendingWidgetPage.replace("\\", "").replace("'", "");
        // Cleared before evaluating, so a second flush finds nothing and does not navigate again.
        pendingWidgetPage = null;
        // Uses the Vue router of the #app root when it exists, otherwise sets the hash. For
        // example, /remind/list becomes router.push('/remind/list') or location.hash
        // '#/remind/list'.
        String js = "(function(){var el=document.getElementById('app');var vm=el&&el.__vue__;" +
                "var path='" + page + "';" +
                "if(vm&&vm.$router){vm.$router.push(path);}else{location.hash='#'+path;}})()";
        evaluateJavascript(js);
    }

    /**
     * When a write is pending and the intent carries a tag, that tag is written instead of read.
     * Otherwise the tag content is read off the main thread and forwarded to the page through
     * sendNfcJump.
     */
    private void forwardNfcIntentIfNeeded(Intent intent) {
        if (!isNfcIntent(intent)) {
            return;
        }
        Tag tag = NfcManager.getTag(intent);
        if (pendingNfcWriteData != null && tag != null) {
            handleNfcWriteTag(tag);
            return;
        }
        new Thread(() -> sendNfcJump(NfcManager.readIntent(intent))).start();
    }

    /**
     * Accepts only the NDEF, TECH and TAG discovery actions. A null intent or a null action
     * returns false.
     */
    private boolean isNfcIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return false;
        }
        String action = intent.getAction();
        return NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action);
    }

    /**
     * Posts to the WebView so callers on any thread, such as the pay receiver, can use it. The JS
     * return value is ignored.
     */
    public void evaluateJavascript(String js) {
        binding.webView.post(() -> binding.webView.evaluateJavascript(js, value -> {
        }));
    }

    /**
     * Each failed precondition is reported to the page through nfcWriteResult. On success the
     * normalized data is stored and reader mode is entered, so the next tapped tag goes to
     * handleNfcWriteTag.
     */
    public void prepareNfcWrite(String data) {
        if (data == null) {
            sendNfcWriteResult(NfcResult.error("write data empty"));
            return;
        }
        if (nfcAdapter == null) {
            // Fetches the adapter again in case it was null at onCreate.
            nfcAdapter = NfcManager.getAdapter(this);
        }
        if (nfcAdapter == null) {
            sendNfcWriteResult(NfcResult.error("NFC not supported"));
            return;
        }
        if (!nfcAdapter.isEnabled()) {
            sendNfcWriteResult(NfcResult.error("NFC disabled"));
            return;
        }
        pendingNfcWriteData = normalizeNfcText(data);
        // Listens for every listed tag technology with platform sounds off. enableReaderMode needs
        // the activity to be resumed, and onPause turns it off again.
        nfcAdapter.enableReaderMode(this, this::handleNfcWriteTag,
                NfcAdapter.FLAG_READER_NFC_A
                        | NfcAdapter.FLAG_READER_NFC_B
                        | NfcAdapter.FLAG_READER_NFC_F
                        | NfcAdapter.FLAG_READER_NFC_V
                        | NfcAdapter.FLAG_READER_NFC_BARCODE
                        | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS, null);
    }

    /**
     * Takes the pending data and clears it before the write starts, so a second tag callback finds
     * null and returns. Each prepareNfcWrite yields at most one write.
     */
    private void handleNfcWriteTag(Tag tag) {
        String data = pendingNfcWriteData;
        if (data == null) {
            return;
        }
        pendingNfcWriteData = null;
        // The write runs off the main thread. Reader mode is disabled on the UI thread, and the
        // outcome is then sent to the page.
        new Thread(() -> {
            NfcResult result = NfcManager.writeTag(this, tag, data);
            if (nfcAdapter != null) {
                runOnUiThread(() -> nfcAdapter.disableReaderMode(this));
            }
            sendNfcWriteResult(result);
        }).start();
    }

    private void sendNfcJump(NfcResult result) {
        // A null result or null content becomes an empty string, so nfcJump always receives a
        // string.
        String content = result == null || result.content == null ? "" : result.content;
        // Gson turns the string into a quoted, escaped literal. For example, abc becomes "abc",
        // which is spliced directly into the nfcJump call.
        String json = GsonUtil.toJson(normalizeNfcText(content));
        // The loaded check runs on the main thread, the same thread that sets onPageLoaded in
        // onProgressChanged and flushes the pending jump there.
        binding.webView.post(() -> {
            if (!onPageLoaded) {
                pendingNfcJumpJson = json;
                return;
            }
            binding.webView.evaluateJavascript("javascript:nfcJump(" + json + ")", value -> {
                Log.e("WRYCHH NFC", "nfcJump callback " + json);
            });
        });
    }

    /**
     * Called from onProgressChanged after onPageLoaded is set. It clears the pending value first,
     * so it is delivered once.
     */
    private void flushPendingNfcJumpIfNeeded() {
        if (pendingNfcJumpJson == null) {
            return;
        }
        String json = pendingNfcJumpJson;
        pendingNfcJumpJson = null;
        binding.webView.evaluateJavascript("javascript:nfcJump(" + json + ")", value -> {
            Log.e("WRYCHH NFC", "pending nfcJump callback " + json);
        });
    }

    /**
     * Copies only code and msg into a fresh result, so tag content never goes back to the page. A
     * null result becomes code -1 with the message NFC failed.
     */
    private void sendNfcWriteResult(NfcResult result) {
        NfcResult callbackData = new NfcResult();
        callbackData.code = result == null ? -1 : result.code;
        callbackData.msg = result == null ? "NFC failed" : result.msg;
        String json = GsonUtil.toJson(callbackData);
        binding.webView.post(() -> binding.webView.evaluateJavascript("javascript:nfcWriteResult(" + json + ")", value -> {
            Log.e("WRYCHH NFC", "nfcWriteResult callback " + json);
        }));
    }

    /**
     * Unwraps a JSON-quoted string. For example, the input   "hi"   is trimmed to "hi" and decoded
     * to hi. Unquoted input, or input that fails to decode, is returned untrimmed, so hi  stays hi
     * . Null becomes an empty string.
     */
    private String normalizeNfcText(String value) {
        if (value == null) {
            return "";
        }
        String trimmed = value.trim();
        if (trimmed.length() >= 2 && trimmed.startsWith("\"") && trimmed.endsWith("\"")) {
            try {
                String decoded = GsonUtil.fromJson(trimmed, String.class);
                if (decoded != null) {
                    return decoded;
                }
            } catch (Exception ignored) {
            }
        }
        return value;
    }

    /**
     * Asks the page for its version, then does the network check on a new thread. An empty or
     * "null" answer triggers a full updateWeb. Otherwise the page version is compared with the
     * server entry.
     */
    public void getWebVersion() {
        binding.webView.post(() -> binding.webView.evaluateJavascript("javascript:getWebVersion()", value -> new Thread(() -> {
            // evaluateJavascript reports the string "null" when the JS returns null or undefined,
            // so that case is treated like a failure.
            if (value == null || value.isEmpty() || "null".equals(value)) {
                ToastUtils.showShort("get version failed");
                updateWeb();
                return;
            }
            try {
                // The value is the JSON text of the JS return value, so the page must return an
                // object such as {"version":"1.2.0"}. A plain string makes JSONObject throw, and
                // the catch shows a toast.
                JSONObject jsonObject = new JSONObject(value);
                String version = jsonObject.getString("version");

                Response webVersionRespond = HttpUtil.INSTANCE.getWebVersion();
                if (webVersionRespond != null) {
                    String bodyString = webVersionRespond.body().string();
                    ResponseBean<List<VersionDetailsBean>> result = GsonUtil.fromJsonArray(bodyString, VersionDetailsBean.class);
                    if (result.getCode().equals("200")) {
                        List<VersionDetailsBean> resultData = result.getData();
                        // Needs at least five entries because the entry at index 4 is used.
                        // Shorter lists return silently.
                        if (resultData == null || resultData.size() <= 4) {
                            return;
                        }
                        VersionDetailsBean itemBean = resultData.get(4);
                        // The entry at index 4 is used only if its type is 5. isUpdate then
                        // compares the page version with the server version, and the server
                        // description is passed to the update.
                        if (itemBean.getType() == 5) {
                            if (WebUpdatePresenter.isUpdate(version, itemBean.getVersion())) {
                                WebUpdatePresenter.update(MainActivity.this, itemBean.getDescription(), success -> {
                                    if (success) {
                                        return;
                                    }
                                    ToastUtils.showShort("update failed");
                                });
                            }
                        }
                    }
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
                ToastUtils.showShort("get version error: " + e.getMessage());
            }
        }).start()));
    }

    /**
     * Runs the update with an empty description when the page could not report a version, and
     * toasts the outcome.
     */
    private void updateWeb() {
        WebUpdatePresenter.update(this, "", success -> {
            if (success) {
                ToastUtils.showShort("init success");
                return;
            }
            ToastUtils.showShort("init failed");
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the activity turns reader mode off and drops any pending write without sending a
        // result, so the page must call prepareNfcWrite again after resuming.
        if (nfcAdapter != null) {
            nfcAdapter.disableReaderMode(this);
        }
        pendingNfcWriteData = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver);
    }

    /**
     * Builds {"code":..,"msg":..} and passes it as a quoted JSON string, so WxPayResult receives
     * text rather than an object. A missing err_code gives -1, and a null err_msg removes the msg
     * key. For example, code 0 with no message gives WxPayResult("{\"code\":0}").
     */
    private final BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int errCode = intent.getIntExtra("err_code", -1);
            String errStr = intent.getStringExtra("err_msg");
            String result = "{}";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", errCode);
                jsonObject.put("msg", errStr);
                result = jsonObject.toString();
                evaluateJavascript("WxPayResult(" + JSONObject.quote(result) + ")");
            } catch (JSONException e) {
                CrashHandler.saveErrorLog(e);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ActivityRequestCod.REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Log.e("==============", "content: " + currentPhotoPath);
            // The image at currentPhotoPath is base64-encoded, Gson-quoted and then wrapped in
            // single quotes, so the page receives the JSON-quoted text as its string argument.
            String strResult = new Gson().toJson(BitmapUtil.INSTANCE.bitmap2Base64(BitmapUtil.INSTANCE.getPic(currentPhotoPath)));
            binding.webView.evaluateJavascript("javascript:takePhotoResult('" + strResult + "')", value -> {
            });
        }
        // resultCode is not checked here. Any data goes to a pending file chooser, with multiple
        // picks read from ClipData and a single pick from getData. With no chooser pending, the
        // picked image goes straight to takePhotoResult.
        if (requestCode == ActivityRequestCod.REQUEST_CHOOSER_RESULT_CODE) {
            if (data != null) {
                if (uploadMessageAboveL != null) {
                    // 针对图片多选
                    List<Uri> resultUris = new ArrayList<>();
                    if (data.getClipData() != null) {
                        for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                            resultUris.add(data.getClipData().getItemAt(i).getUri());
                        }
                    } else if (data.getData() != null) {
                        resultUris.add(data.getData());
                    }
                    uploadMessageAboveL.onReceiveValue(resultUris.toArray(new Uri[0]));
                    uploadMessageAboveL = null;
                } else {
                    // 无文件选择回调时，直接把图片回传给网页
                    Uri uri = data.getData();
                    if (uri == null) {
                        // With no single URI, the first ClipData item is used. requireNonNull
                        // throws a NullPointerException if the intent carries neither.
                        uri = Objects.requireNonNull(data.getClipData()).getItemAt(0).getUri();
                        if (uri != null) {
                            String imageFile = UriUtils.getFileAbsolutePath(this, uri);
                            String strResult = new Gson().toJson(BitmapUtil.INSTANCE.bitmap2Base64(BitmapUtil.INSTANCE.getPic(imageFile)));
                            binding.webView.evaluateJavascript("javascript:takePhotoResult('" + strResult + "')", value -> {
                            });
                        }
                    } else {
                        String imageFile = UriUtils.getFileAbsolutePath(this, uri);
                        String strResult = new Gson().toJson(BitmapUtil.INSTANCE.bitmap2Base64(BitmapUtil.INSTANCE.getPic(imageFile)));
                        binding.webView.evaluateJavascript("javascript:takePhotoResult('" + strResult + "')", value -> {
                        });
                    }
                }
            } else {
                //什么都没选
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
            }
        }
        if (requestCode == ActivityRequestCod.REQUEST_POST_NOTIFICATIONS_RESULT_CODE) {
            // Returning from the notification permission screen checks the notification state
            // again.
            PushPresenter.checkNotifications(this, false);
        }
        // This branch tests resultCode, not requestCode, so the scanner reports through its result
        // code. String.valueOf turns a missing extra into the text null, and quote escapes it into
        // a JS string literal.
        if (resultCode == ActivityRequestCod.REQUEST_SCAN_RESULT_CODE) {
            if (data != null) {
                String scanResult = String.valueOf(data.getStringExtra("scanResult"));
                String s = "javascript:scanCodeResult(" + JSONObject.quote(scanResult) + ")";
                binding.webView.evaluateJavascript(s, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        }
    }

    public ActivityMainBinding getBinding() {
        return binding;
    }

    /**
     * May return null before any instance is created.
     */
    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setCurrentPhotoPath(String currentPhotoPath) {
        this.currentPhotoPath = currentPhotoPath;
    }

    public void showLoading() {
        binding.loading.setVisibility(View.VISIBLE);
        binding.loadingText.setVisibility(View.VISIBLE);
        binding.loading.playAnimation();
    }

    public void hideLoading() {
        binding.loading.setVisibility(View.GONE);
        binding.loadingText.setVisibility(View.GONE);
        binding.loading.cancelAnimation();
    }

    /**
     * Reload resets both flags, so the next page start and 100% progress run the load-complete
     * block again. NFC jumps are held in the pending field until then.
     */
    private void initClick() {
        binding.reload.setOnClickListener(v -> {
            INTERNET_FLAG = false;
            onPageLoaded = false;
            binding.webView.reload();
            binding.receivedErrorLayout.setVisibility(View.GONE);
            showLoading();
        });
    }

    /**
     * Configures the WebView, installs the JS bridge and clients, loads the content through
     * WebUpdatePresenter and starts the timer that triggers the version check.
     */
    @SuppressLint({"JavascriptInterface"})
    private void loadWebView() {
        WebSettings webSettings = binding.webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        //自适应屏幕
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //设置可以运行JS
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        //聚焦
        binding.webView.requestFocus();
        binding.webView.canGoForward();
        binding.webView.canGoBack();
        // Exposes JsObject to page scripts as window.AndroidWebView. The name must match what the
        // front end calls.
        binding.webView.addJavascriptInterface(new JsObject(webSettings, binding.webView, this), "AndroidWebView");//"AndroidWebView"与前端相对应
        binding.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //返回onKeyDown处理
        binding.webView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (binding.webView.canGoBack()) {
                        binding.webView.goBack();// 返回前一个页面
                        return true;
                    }
                }
            }
            return false;
        });
        binding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 只有应用自己的页面（内置页、下载的dist目录、应用的网页地址）留在带原生接口的WebView里，其它页面交给浏览器或系统
                if (url.startsWith("file://" + getFilesDir().getPath() + "/dist/") || url.startsWith("file:///android_asset/")
                        || url.startsWith(Const.WEB_URL.substring(0, Const.WEB_URL.indexOf('#')))) {
                    // Below API 26 the URL is loaded by hand and true is returned. From 26 on, the
                    // default returns false and the WebView loads it itself.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { //当sdk版本小于26
                        view.loadUrl(url);
                        return true;
                    } else { //当sdk版本大于等于26
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                } else {
                    //当有其它情况的监测处理
                    if (url.startsWith("weixin")) {
                        boolean appInstalled = OpenAppUtil.isAppInstalled(mainActivity, "com.tencent.mm");
                        if (!appInstalled) {
                            OpenAppUtil.openAppStore(mainActivity, "com.tencent.mm");
                            return true;
                        }
                    }
                    OpenAppUtil.byUriStart(MainActivity.this, url);
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // 在页面加载完毕后执行JavaScript代码
                Intent intent = getIntent();
                // Reads the extra from the current intent, which onNewIntent may have replaced,
                // and calls goEveryHealth 1.5 s after the first finished load only.
                boolean isJumpEveryHealth = intent.getBooleanExtra("isJumpEveryHealth", false);
                if (!isJavaScriptMethodCalled && isJumpEveryHealth) {
                    // 设置标识为 true，表示已经调用过JavaScript方法
                    isJavaScriptMethodCalled = true;
                    new Handler(Looper.getMainLooper()).postDelayed(() -> binding.webView.evaluateJavascript("goEveryHealth()", value -> {
                        Log.e("dyd:", "newIntent goEveryHealth");
                    }), 1500);
                }
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e(TAG, "onPageStarted");
                // Marks that a load began, which the completion check in onProgressChanged
                // requires.
                INTERNET_FLAG = true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // 仅对域名解析失败和连接超时单独记录日志
                int errorCode = error.getErrorCode();
                Log.e(TAG, "onReceivedError: \u95c2\u509a\u5037\u7ec0\u4f80\u5e49\u9225\u6101\u6f56\u7f02\u4f79\u0251\u9359\u5fdb\u67df\u9856\uff47\u4eb9\u745c\u7248\u5e12\u9410\u5a47\u67d5\u6fde\u57ae\u52a4\u7f01\u612e\u5064\u93cc\u2103\u5f84\u6fe0\u52eb\u2488\u95c1\u7a3f\ue0c5\u9866\u62bd\u00b7?" + error.getErrorCode() + " " + error.getDescription());
                Log.e(TAG, "onReceivedError: \u95c2\u509a\u5037\u7ec0\u4f80\u5e49\u9225\u6101\u6f56\u7f02\u4f79\u0251\u9359\u5fdb\u67df\u9856\uff47\u4eb9\u745c\u7248\u5e12\u9410\u5a47\u67d5\u6fde\u57ae\u52a4\u7f01\u612e\u5064\u93cc\u2103\u5f84\u6fe0\u52eb\u2488\u95c1\u7a3f\ue0c5\u9866\u62bd\u00b7?getUrl " + request.getUrl());
                // Only adds a log line for host lookup failures and timeouts. This callback
                // changes nothing in the UI.
                switch (errorCode) {
                    case WebViewClient.ERROR_HOST_LOOKUP: //错误代码-2 域名解析失败
                    case WebViewClient.ERROR_TIMEOUT:    //错误代码-8 连接超时
                        Log.e(TAG, "onReceivedError");
                        break;
                }
            }
        });

        binding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A matching title is only logged. The page stays as loaded.
                if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                    Log.e(TAG, "onReceivedTitle error");
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // onPageLoaded is set before the flushes, so later sendNfcJump and
                // consumeWidgetPage calls deliver directly. clearHistory runs on each completed
                // load, so back only covers pages visited after that load.
                if (newProgress == 100 && INTERNET_FLAG) {
                    INTERNET_FLAG = false;
                    Log.e(TAG, "onProgressChanged complete");
                    onPageLoaded = true;
                    flushPendingNfcJumpIfNeeded();
                    flushWidgetPage();
                    binding.webView.setVisibility(View.VISIBLE);
                    binding.receivedErrorLayout.setVisibility(View.GONE);
                    binding.start.setVisibility(View.GONE);
                    hideLoading();
                    view.clearHistory();
                }
            }

            /**
             * 申请系统权限
             */
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Audio maps to RECORD_AUDIO and video to CAMERA, and each callback grants or
                // denies the whole request. Other resources are neither granted nor denied here. A
                // request for both audio and video runs both permission flows.
                for (String permission : request.getResources()) {
                    switch (permission) {
                        case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
                            //动态申请麦克风
                            permissions(Manifest.permission.RECORD_AUDIO, "record audio", 0, granted -> {
                                if (granted) {
                                    // 同意特殊的权限
                                    request.grant(request.getResources());
                                } else {
                                    // 默认拒绝新的权限请求
                                    request.deny();
                                }
                            });
                            break;
                        case PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID:
                            break;
                        case PermissionRequest.RESOURCE_MIDI_SYSEX:
                            break;
                        case PermissionRequest.RESOURCE_VIDEO_CAPTURE:
                            //动态申请相机
                            permissions(Manifest.permission.CAMERA, "camera", 0, granted -> {
                                if (granted) {
                                    // 同意特殊的权限
                                    request.grant(request.getResources());
                                } else {
                                    // 默认拒绝新的权限请求
                                    request.deny();
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            }

            //5.0以上开启文件资源选择器
            @SuppressLint("InlinedApi")
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The callback is kept until onActivityResult. The tip is picked by URL substring
                // with later checks winning, and multi-select mode is passed as the text "true" or
                // "false". Returning true tells the WebView that the app will answer the callback.
                uploadMessageAboveL = filePathCallback;
                String miscellaneousTip = "用于拍摄或选择图片";
                if (webView.getUrl().contains("medicalRecordDetails")) {
                    miscellaneousTip = "用于拍摄或选择图片关联相关诊单信息";
                }
                if (webView.getUrl().contains("questDialogue")) {
                    miscellaneousTip = "用于拍摄或选择图片反馈问题";
                }
                if (webView.getUrl().contains("questFeedBack")) {
                    miscellaneousTip = "用于拍摄或选择图片反馈问题";
                }
                OpenAppUtil.startForResult(mainActivity, CameraActivity.class, ActivityRequestCod.REQUEST_CHOOSER_RESULT_CODE, fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE ? "true" : "false", miscellaneousTip);
                return true;
            }
        });

        WebUpdatePresenter.load(binding.webView);

        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // here. The timer thread uses it to run the version check on the main thread.
        handler = new Handler();
        getWebVersionTimer = new Timer();
        // 每秒检查一次页面是否加载完成，完成后检查网页版本并停止计时
        getWebVersionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The version check runs 500 ms after the first completed load. The timer is then
                // cancelled, so a later reload does not repeat the check.
                if (onPageLoaded) {
                    handler.postDelayed(() -> {
                        // 在主线程上执行的方法
                        getWebVersion();
                    }, 500);
                    getWebVersionTimer.cancel();
                    getWebVersionTimer = null;
                }
            }
        }, 0, 1000);
    }

    private void analysisInvite(Uri uri) {
        if (uri == null || !uri.isHierarchical()) {
            return;
        }

        Set<String> parameterNames = uri.getQueryParameterNames();
        if (parameterNames == null || parameterNames.isEmpty()) {
            return;
        }

        inviteData = new JSONObject();
        parameterNames.iterator().forEachRemaining(name -> {
            String value = uri.getQueryParameter(name);
            try {
                inviteData.put(name, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }
}
