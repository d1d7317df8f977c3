/*
 * Builds MainActivity under Robolectric for each case and follows the photo, scan and NFC paths
 * through the other screens they open, feeding each screen's result back with receiveResult. Setup
 * writes a 16 by 16 PNG of one colour into the cache and serves it at a gallery content URI, so
 * album picks read a real image. Results are checked where they end: the web view's file chooser
 * callback, the last script the page was given, activity results, toasts, and the NFC adapter's
 * shadow.
 */
package com.bradanix.medicinemanager.device;

import static com.bradanix.medicinemanager.TestBackend.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.util.Base64;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.lifecycle.Lifecycle;
import org.robolectric.RuntimeEnvironment;

import com.bradanix.medicinemanager.MainActivity;
import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.TestBackend;
import com.bradanix.medicinemanager.activity.CameraActivity;
import com.bradanix.medicinemanager.activity.ScanCodeActivity;
import com.bradanix.medicinemanager.dialog.ImageSelectDialog;
import com.bradanix.medicinemanager.webclass.JsObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/** Issue 5: photo pick, barcode scan and NFC, each run from the started app to the device's edge. */
@RunWith(RobolectricTestRunner.class)
public class PhotoScanNfcTest {
    private static final Uri GALLERY_IMAGE = Uri.parse("content://media/external/images/media/1");
    private File png;
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
        app = RuntimeEnvironment.getApplication();
        // Runs any tasks already queued on the main looper, so they do not mix with the test's own
        // steps.
        ShadowLooper.idleMainLooper();
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        // 0xFF2050C0 is opaque, with red 0x20, green 0x50 and blue 0xC0; the photo test later
        // checks the red and blue of the returned image against these values.
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, 0xFF2050C0);
        png = new File(app.getCacheDir(), "picked.png");
        ImageIO.write(image, "png", png);
        // the gallery serves it at a content:// URI
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(GALLERY_IMAGE, () -> {
            try {
                // Each read opens a new stream, so the same URI can be read more than once, as the
                // two picks in one test need.
                return new FileInputStream(png);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }


    private static String lastJs(MainActivity main) {
        return shadowOf(main.getBinding().webView).getLastEvaluatedJavascript();
    }

    private static JsObject bridge(MainActivity main) {
        return (JsObject) shadowOf(main.getBinding().webView).getJavascriptInterface("AndroidWebView");
    }

    /** Starts the camera screen MainActivity asked for, picks from the album (or cancels) and hands its result back. */
    private Intent pickThroughCamera(MainActivity main, Uri picked) {
        // Takes the next activity started for result; for both the file chooser path and
        // takePhoto, it must be CameraActivity.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, started).setup();
        // The album button makes the camera screen start its own ACTION_PICK request for result.
        camera.get().findViewById(R.id.open_album).performClick();
        Intent pick = shadowOf(camera.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // With picked null the pick is cancelled: the camera screen must stay open, and only its
        // back button closes it.
        if (picked == null) {
            shadowOf(camera.get()).receiveResult(pick, Activity.RESULT_CANCELED, null);
            assertFalse(camera.get().isFinishing());
            camera.get().findViewById(R.id.back).performClick();
        } else {
            shadowOf(camera.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        }
        assertTrue(camera.get().isFinishing());
        // The camera screen's own result code and intent are handed to MainActivity unchanged, as
        // Android does when that screen returns.
        shadowOf(main).receiveResult(started, shadowOf(camera.get()).getResultCode(), shadowOf(camera.get()).getResultIntent());
        return started;
    }

    @Test
    public void pickedImageReachesFileChooserAndPageAsBase64() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Uri picked = GALLERY_IMAGE;
        WebView web = main.getBinding().webView;
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen::set, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN_MULTIPLE; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        });
        Intent started = pickThroughCamera(main, picked);
        // On the file chooser path, CameraActivity is started with the params extra set to the
        // string true.
        assertEquals("true", started.getStringExtra("params"));
        // The chooser callback receives the picked content URI itself in a one-element array, even
        // though multiple selection was allowed.
        assertArrayEquals(new Uri[]{picked}, chosen.get());

        // takePhoto opens the same camera screen, but this time the result reaches the page as
        // Base64 instead of going to the chooser.
        bridge(main).takePhoto("{\"description\":\"拍药盒\"}");
        pickThroughCamera(main, picked);
        String js = lastJs(main);
        assertTrue(js, js.startsWith("javascript:takePhotoResult('\""));
        String base64 = js.substring(js.indexOf("'\"") + 2, js.lastIndexOf("\"'")).replace("\\n", "").replace("\\u003d", "=");
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The centre pixel only has to come within 8 of the source colour, which allows a small
        // drift if the image was re-encoded.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        assertTrue(Math.abs(Color.blue(pixel) - 0xC0) < 8 && Math.abs(Color.red(pixel) - 0x20) < 8);
    }

    @Test
    public void cancelledPickAnswersTheFileChooserWithNull() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = main.getBinding().webView;
        // The reference starts non-null, so a final null proves the callback was called with null
        // and not left unset.
        AtomicReference<Uri[]> chosen = new AtomicReference<>(new Uri[0]);
        ValueCallback<Uri[]> callback = chosen::set;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[0]; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        });
        pickThroughCamera(main, null);
        assertNull(chosen.get());
    }

    @Test
    public void scannedBarcodeReturns94AndReachesThePage() throws Exception {
        // With CAMERA granted, scanCode must start ScanCodeActivity for result.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge(main).scanCode("扫码");
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ScanCodeActivity.class.getName(), started.getComponent().getClassName());
        ScanCodeActivity scan = Robolectric.buildActivity(ScanCodeActivity.class, started).setup().get();

        // a camera frame: its Y plane holds an EAN-13 barcode, laid sideways as a phone held upright sees it
        BitMatrix code = new MultiFormatWriter().encode("6901234567892", BarcodeFormat.EAN_13, 300, 120);
        // The frame holds the barcode turned a quarter: its width comes from the code's height and
        // its height from the code's width, each with a 20-pixel margin on both sides. For the 300
        // by 120 code, w is 160, h is 340 and stride is 176, so each row has 16 padding bytes and
        // the analyser must use the row stride.
        int w = code.getHeight() + 40, h = code.getWidth() + 40, stride = w + 16;
        byte[] y = new byte[stride * h];
        // 0xFF is full brightness in the Y plane, so the background is white and bars are set to
        // 0.
        java.util.Arrays.fill(y, (byte) 0xFF);
        for (int cx = 0; cx < code.getWidth(); cx++) {
            for (int cy = 0; cy < code.getHeight(); cy++) {
                // The code's x selects the frame row and its y the column, which lays the bars
                // sideways; both are shifted by the 20-pixel margin.
                if (code.get(cx, cy)) y[(cx + 20) * stride + cy + 20] = 0;
            }
        }
        // analyze is called directly with the built frame instead of a camera feed; the looper is
        // then idled so that any work it posted runs before the checks.
        scan.analyze(frame(y, w, h, stride));
        ShadowLooper.idleMainLooper();
        assertTrue(scan.isFinishing());
        // The scan screen finishes with result code 94 and the code in the scanResult extra; that
        // same pair is fed to MainActivity below.
        assertEquals(94, shadowOf(scan).getResultCode());
        assertEquals("6901234567892", shadowOf(scan).getResultIntent().getStringExtra("scanResult"));

        shadowOf(main).receiveResult(started, 94, shadowOf(scan).getResultIntent());
        assertEquals("javascript:scanCodeResult(\"6901234567892\")", lastJs(main));
    }

    /**
     * Wraps the Y bytes as a single-plane ImageProxy; only the plane, sizes, crop rect and format
     * return data, and the other members return nothing.
     */
    private static ImageProxy frame(byte[] y, int w, int h, int stride) {
        ImageProxy.PlaneProxy plane = new ImageProxy.PlaneProxy() {
            @Override public int getRowStride() { return stride; }
            @Override public int getPixelStride() { return 1; }
            // A new wrapper on each call, so every reader starts at position 0.
            @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(y); }
        };
        return new ImageProxy() {
            @Override public void close() { }
            @Override public Rect getCropRect() { return new Rect(0, 0, w, h); }
            @Override public void setCropRect(Rect rect) { }
            @Override public int getFormat() { return 35; }
            @Override public int getHeight() { return h; }
            @Override public int getWidth() { return w; }
            @Override public PlaneProxy[] getPlanes() { return new PlaneProxy[]{plane}; }
            @Override public ImageInfo getImageInfo() { return null; }
            @Override public android.media.Image getImage() { return null; }
        };
    }

    @Test
    public void cameraScreenOpenedByTakePhotoWithThePermissionResumes() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge(main).takePhoto("{\"description\":\"拍药盒\"}");
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started).setup().get();
        // The lifecycle is read only after queued main-thread work has run.
        ShadowLooper.idleMainLooper();
        assertEquals(Lifecycle.State.RESUMED, camera.getLifecycle().getCurrentState());
    }

    @Test
    public void pageCameraRequestIsGrantedWithThePermission() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] granted = new String[1];
        // Gives the chrome client a video capture request for the bundled page; with CAMERA
        // granted, the same resource must be granted back.
        shadowOf(main.getBinding().webView).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse("file:///android_asset/index.html"); }
            @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            @Override public void grant(String[] resources) { granted[0] = resources[0]; }
            @Override public void deny() { }
        });
        assertEquals(PermissionRequest.RESOURCE_VIDEO_CAPTURE, granted[0]);
    }

    @Test
    public void imageChooserOpensAgainAfterCancel() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageSelectDialog chooser = new ImageSelectDialog(main, v -> { });
        // Cancelling before showing checks that the dialog can be shown again after a cancel, not
        // only on first use.
        chooser.cancel();
        chooser.show();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ndefIntentReachesNfcJumpAfterThePageLoads() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // The message holds a URI record, a text record with the page path, and an Android
        // application record for this package.
        NdefMessage message = new NdefMessage(new NdefRecord[]{
                NdefRecord.createUri("nfclink://www.app-vendor.example/medicinemanager"),
                NdefRecord.createTextRecord("zh", "/remind/detail?id=101"),
                NdefRecord.createApplicationRecord(app.getPackageName())});
        // Android dispatches on the first record: the tag's URI is the intent's data
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, message.getRecords()[0].toUri())
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});
        // Resolution must find exactly MainActivity, so the manifest's filter for this URI is
        // tested along with the handling.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(tag, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(1, found.size());
        assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);
        tag.setClassName(app, found.get(0).activityInfo.name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tag).setup().get();
        // The sleep and idle let any work the NFC intent started run; nfcJump must still not reach
        // the page before the page has loaded.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        String before = lastJs(main);
        assertTrue(before == null || !before.contains("nfcJump"));

        ShadowWebView web = shadowOf(main.getBinding().webView);
        // The page load is simulated by calling the clients directly: onPageStarted, then progress
        // reaching 100.
        web.getWebViewClient().onPageStarted(main.getBinding().webView, "file:///android_asset/index.html", null);
        web.getWebChromeClient().onProgressChanged(main.getBinding().webView, 100);
        await(() -> String.valueOf(lastJs(main)).contains("nfcJump"));
        assertEquals("javascript:nfcJump(\"/remind/detail?id\\u003d101\")", lastJs(main));
    }

    @Test
    public void nfcWriteWithNfcOffAnswersAnErrorAndOpenNfcPageToasts() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // NFC is present but switched off, which is the case nfcWrite answers with code -1.
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
        bridge(main).nfcWrite("/remind/detail?id=101");
        // The answer arrives asynchronously, so the test waits for the nfcWriteResult script.
        await(() -> String.valueOf(lastJs(main)).startsWith("javascript:nfcWriteResult"));
        assertEquals("javascript:nfcWriteResult({\"code\":-1,\"msg\":\"NFC disabled\"})", lastJs(main));
        // Failing early also leaves reader mode off, so no tag reading is left running.
        assertFalse(shadowOf(NfcAdapter.getDefaultAdapter(app)).isInReaderMode());

        bridge(main).openNfcPage();
        ShadowLooper.idleMainLooper();
        // The toast text sits in a custom view, so it is read from that view's message TextView.
        android.widget.TextView toast = org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("请通过nfcWrite发起NFC写入", toast.getText().toString());
    }
}
