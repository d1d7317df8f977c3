/*
 * Checks the page calls that hand work to other apps or system services. These cover SMS, e-mail,
 * web search, link handling, clipboard, the id text file, gallery saving, notification permission,
 * store and settings pages, APK download and install, the feedback screen and vibration. Each test
 * makes the call and then reads one of three things: the next activity started on the shadow
 * application, the last result script, or the state of a shadowed service. Where the work finishes
 * after the call returns, the test polls with await. Gallery saving uses a recording provider
 * registered under the MediaStore authority, whose rows and backing files the test reads directly.
 */
package com.bradanix.medicinemanager.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bradanix.medicinemanager.Const;
import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.TestBackend;
import com.bradanix.medicinemanager.activity.FeedbackActivity;
import com.bradanix.medicinemanager.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Issue 4: SMS, e-mail, browser, clipboard, gallery, id file (J16); notifications (J19); store, apk, settings (J20);
 * feedback (J21); vibrate (J22). */
@RunWith(RobolectricTestRunner.class)
public class BridgeIntentsTest extends BridgeTestBase {

    @Test
    public void smsEmailAndBrowserSearchOpenTheirApps() {
        // The number goes into an smsto: URI and the text into the sms_body extra.
        js.sendSms("{\"number\":\"10086\",\"message\":\"记得吃药\"}");
        Intent sms = nextStarted();
        assertEquals(Uri.parse("smsto:10086"), sms.getData());
        assertEquals("记得吃药", sms.getStringExtra("sms_body"));

        // A return of 1 means a mail intent was started. The started intent wraps the
        // message/rfc822 intent in EXTRA_INTENT, so the recipients, subject and text are read from
        // the inner one.
        assertEquals(1, js.senEmail("{\"recipient\":[\"doc@example.org\"],\"subject\":\"复诊\",\"content\":\"周三\"}"));
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"doc@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("复诊", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("周三", mail.getStringExtra(Intent.EXTRA_TEXT));

        js.browserSearch("布洛芬");
        Intent search = nextStarted();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("布洛芬", search.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void linksLeaveTheWebViewUnlessTheyAreTheAppsOwnPages() {
        // Returning true means the WebView does not load the URL itself; it is handed to another
        // app as the started intent's data.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://news.example/ibuprofen"));
        assertEquals(Uri.parse("http://news.example/ibuprofen"), nextStarted().getData());
        // The bundled asset page, the unpacked dist page under filesDir and Const.WEB_URL stay in
        // the WebView, and none of them start anything.
        assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/index.html"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "file://" + app.getFilesDir().getPath() + "/dist/index.html"));
        assertFalse(client.shouldOverrideUrlLoading(webView, Const.WEB_URL));
        assertNull(nextStarted());
    }

    @Test
    public void emptyEmailJsonReturnsZero() {
        // An empty JSON string returns 0 and starts no app.
        assertEquals(0, js.senEmail(""));
        assertNull(nextStarted());
    }

    @Test
    public void clipboardAndConvertIdFile() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        js.setPasteData("管家号 9527");
        assertEquals("管家号 9527", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        clipboard.setPrimaryClip(ClipData.newPlainText("x", "来自别处"));
        assertEquals("来自别处", js.getPasteData());

        // Saving the same id twice must leave it in the file only once. The file must begin with
        // "管家号: 9527 ", so a repeat save does not append a second entry.
        js.saveConvertId("{\"saveConvertId\":\"9527\"}");
        js.saveConvertId("{\"saveConvertId\":\"9527\"}");
        String text = new String(Files.readAllBytes(new File(activity.getExternalFilesDir(""), "管家号.txt").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("管家号: 9527 "));
        assertEquals("saved once", text.indexOf("9527"), text.lastIndexOf("9527"));
    }

    @Test
    public void saveImageGoesToTheGallery() throws Exception {
        // READ_MEDIA_IMAGES is granted so the save goes straight to MediaStore without a
        // permission request.
        DeviceProvider gallery = Robolectric.setupContentProvider(DeviceProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);

        // The base64 keeps its data-URL prefix, so the call must strip it before decoding.
        js.saveImage("{\"base64\":\"data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)
                + "\",\"fileName\":\"处方.jpg\"}");
        assertEquals("javascript:saveImageResult('success')", lastScript());
        ContentValues row = gallery.rows("external/images/media").get(0);
        assertEquals("处方.jpg", row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals(Environment.DIRECTORY_PICTURES + "/", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // The row must end with IS_PENDING 0, or it would not be visible as a finished image.
        assertEquals(0, (int) row.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        Bitmap saved = BitmapFactory.decodeFile(gallery.file(
                Uri.parse("content://media/external/images/media/" + row.getAsLong("_id"))).getPath());
        assertEquals(40, saved.getWidth());
        // Decoding the stored file and checking a pixel proves the image bytes were written, not
        // just the row.
        assertEquals(Color.RED, saved.getPixel(5, 5));

        // Without a base64 field the page receives 'error'.
        js.saveImage("{\"fileName\":\"x.jpg\"}");
        assertEquals("javascript:saveImageResult('error')", lastScript());

        FileUtil.saveImage(app, red);
        assertNotNull("the avatar is found where it was saved", FileUtil.getHeadImage(app));
    }

    /**
     * Returns the text of the first showing dialog that has a content_text view, or null when none
     * is shown.
     */
    private static String settingsHint() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView hint = dialog.findViewById(R.id.content_text);
            if (dialog.isShowing() && hint != null) {
                return hint.getText().toString();
            }
        }
        return null;
    }

    @Test
    public void notificationPermission() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The push status follows whether notifications are enabled on the manager, while
        // haveNotificationsPermission follows the POST_NOTIFICATIONS grant. Here the status is 1
        // even though the permission is not granted.
        assertEquals(1, js.getPushStatus());
        assertFalse(js.haveNotificationsPermission());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(js.haveNotificationsPermission());

        // With notifications already allowed, openPush shows a hint ending in 请在设置中开启 instead of
        // requesting anything.
        js.openPush();
        await(() -> settingsHint() != null);
        assertTrue("settings hint, as the code does when already on", settingsHint().endsWith("请在设置中开启"));

        shadowOf(nm).setNotificationsEnabled(false);
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // With notifications disabled and the permission denied, the status drops to 0 and
        // openPush requests POST_NOTIFICATIONS.
        assertEquals(0, js.getPushStatus());
        js.openPush();
        await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void appStoreSettingsAndApkDownload() throws Exception {
        js.openAppStore();
        // The store link and the settings URI are both built from the package name.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.bradanix.medicinemanager"), nextStarted().getData());
        js.jumpPermissionSettings();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.bradanix.medicinemanager"), settings.getData());

        File apk = File.createTempFile("served", ".apk");
        Files.write(apk.toPath(), "PK-apk-bytes".getBytes(StandardCharsets.UTF_8));
        // TestBackend serves this file, and downloadApp saves it as medicinemanager.apk in the
        // app's external Downloads directory.
        TestBackend.setApk(apk);
        js.downloadApp("{}");
        // A one-element array lets the lambda store the intent, since lambdas may capture only
        // effectively final locals. Polling is needed because the install intent may start after
        // downloadApp returns.
        Intent[] install = new Intent[1];
        await(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("com.bradanix.medicinemanager.fileprovider", install[0].getData().getAuthority());
        // The APK is passed through the app's FileProvider with a read grant, so the installer can
        // open it.
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(install[0].getData().getPath().endsWith("/medicinemanager.apk"));
        File saved = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "medicinemanager.apk");
        assertEquals("PK-apk-bytes", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void feedbackScreenShowsTheJsonAndSendsIt() {
        // The JSON is shown pretty-printed, which is why the check looks for a space after the
        // colon.
        js.startFeedback("{\"userId\":\"u1\",\"page\":\"questFeedBack\"}");
        Intent open = nextStarted();
        assertEquals(FeedbackActivity.class.getName(), open.getComponent().getClassName());
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
        String shown = ((TextView) screen.findViewById(R.id.feedback_info)).getText().toString();
        assertTrue(shown, shown.contains("\"userId\": \"u1\""));

        // With empty content a toast asks for text and nothing is started.
        screen.findViewById(R.id.feedback_send).performClick();
        assertEquals("请填写反馈内容", lastToast());
        assertNull(nextStarted());

        ((TextView) screen.findViewById(R.id.feedback_content)).setText("提醒没有响");
        screen.findViewById(R.id.feedback_send).performClick();
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body starts with the user's text and also carries the page JSON, including its
        // page value.
        assertTrue(body, body.startsWith("提醒没有响") && body.contains("questFeedBack"));

        screen.findViewById(R.id.feedback_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void vibrate() {
        // The string "200" is read as milliseconds on the default vibrator from VibratorManager.
        js.vibrator("200");
        Vibrator vibrator = ((VibratorManager) app.getSystemService(Context.VIBRATOR_MANAGER_SERVICE)).getDefaultVibrator();
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }
}
