/*
 * Runs a back-camera preview with an image analyzer on one background thread, decodes each frame's
 * luminance with ZXing and returns the first decoded text. onCreate sets the hint text, decoder
 * hints and scan-line animation. It then starts the camera once the camera permission is held or
 * granted through the base class's request flow. The analyzer thread and the UI thread share the
 * scanned flag: the first successful frame flips it and hands the text to onScanned on the UI
 * thread.
 */
package com.bradanix.medicinemanager.activity;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.base.PermissionsActivity;
import com.bradanix.medicinemanager.constants.ActivityRequestCod;
import com.bradanix.medicinemanager.dialog.SettingPermissionsHintDialog;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 条形码扫描：CameraX 预览并逐帧分析，ZXing 解码成功后播放提示音，以结果码 94 和 extra "scanResult" 返回
 */
public class ScanCodeActivity extends PermissionsActivity implements ImageAnalysis.Analyzer {
    /**
     * Shared by every frame but only used on the single analysis thread. decode resets it after
     * each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Frames queued after a success return early, and compareAndSet lets exactly one frame call
     * onScanned.
     */
    private final AtomicBoolean scanned = new AtomicBoolean(false);
    private ExecutorService analysisExecutor;
    private PreviewView previewView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code);
        previewView = findViewById(R.id.previewView);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        // The hint falls back from des to params. The same text is passed below as the permission
        // explanation.
        String des = getIntent().getStringExtra("des");
        if (des == null || des.isEmpty()) {
            des = getIntent().getStringExtra("params");
        }
        if (des != null) {
            ((TextView) findViewById(R.id.hint_text)).setText(des);
        }
        // TRY_HARDER trades time per frame for accuracy. The hints are set once here and used by
        // every decodeWithState call.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        startScanLine();
        analysisExecutor = Executors.newSingleThreadExecutor();
        // Code 0 lets the base class assign its own request code. A refusal leads to the settings
        // hint dialog instead of the camera.
        if (havePermissions(Manifest.permission.CAMERA)) {
            startCamera();
        } else {
            permissions(new String[]{Manifest.permission.CAMERA}, des, 0, granted -> {
                if (granted) {
                    startCamera();
                } else {
                    new SettingPermissionsHintDialog(ScanCodeActivity.this, Manifest.permission.CAMERA);
                }
            });
        }
    }

    /**
     * 扫描线在扫描框内上下移动
     */
    private void startScanLine() {
        View scanBox = findViewById(R.id.scan_box);
        View line = findViewById(R.id.line);
        // Posted so both heights are measured after layout. The line moves from the top to box
        // height minus line height and back, two seconds each way.
        scanBox.post(() -> {
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, scanBox.getHeight() - line.getHeight());
            animation.setDuration(2000);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            line.startAnimation(animation);
        });
    }

    private void startCamera() {
        try {
            ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(this);
            // The provider becomes ready asynchronously, and this listener runs on the main
            // thread. KEEP_ONLY_LATEST drops frames that arrive while one is still being analyzed.
            // unbindAll clears earlier use cases before binding to this activity's lifecycle.
            future.addListener(() -> {
                try {
                    ProcessCameraProvider provider = future.get();
                    Preview preview = new Preview.Builder().build();
                    preview.setSurfaceProvider(previewView.getSurfaceProvider());
                    ImageAnalysis analysis = new ImageAnalysis.Builder()
                            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                            .build();
                    analysis.setAnalyzer(analysisExecutor, this);
                    provider.unbindAll();
                    provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis);
                } catch (Exception e) {
                    Log.e("dyd", "scan camera failed", e);
                }
            }, ContextCompat.getMainExecutor(this));
        } catch (Exception e) {
            Log.e("dyd", "scan camera failed", e);
        }
    }

    /**
     * 每一帧取亮度平面交给 ZXing，横竖两个方向各试一次
     */
    @Override
    public void analyze(@NonNull ImageProxy image) {
        try {
            if (scanned.get()) {
                return;
            }
            int width = image.getWidth();
            int height = image.getHeight();
            ImageProxy.PlaneProxy plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            // Rows can be padded, so each row is copied on its own. With width 640 and rowStride
            // 704, row y starts at byte y*704 and lands at y*640.
            int rowStride = plane.getRowStride();
            byte[] luminance = new byte[width * height];
            for (int y = 0; y < height; y++) {
                buffer.position(y * rowStride);
                buffer.get(luminance, y * width, width);
            }
            String text = decode(luminance, width, height);
            // If the frame fails as delivered, it is rotated 90 degrees clockwise and tried with
            // width and height swapped. Pixel (x, y) goes to row x, column height-1-y. With width
            // 4 and height 3, pixel (0, 0) lands at index 2.
            if (text == null) {
                byte[] rotated = new byte[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        rotated[x * height + height - 1 - y] = luminance[y * width + x];
                    }
                }
                text = decode(rotated, height, width);
            }
            final String result = text;
            if (result != null && scanned.compareAndSet(false, true)) {
                runOnUiThread(() -> onScanned(result));
            }
        } catch (Exception e) {
            Log.e("dyd", "scan analyze failed", e);
        } finally {
            // Every frame must be closed, skipped and failed ones included, or the analyzer
            // receives no further frames.
            image.close();
        }
    }

    /**
     * Returns null when ZXing finds no code; other exceptions reach the catch in analyze. reset in
     * finally clears the reader's state so each attempt starts fresh.
     */
    private String decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private void onScanned(String text) {
        try {
            // create returns null when the sound cannot be prepared. Otherwise the player releases
            // itself when playback ends.
            MediaPlayer player = MediaPlayer.create(this, R.raw.scan_sound);
            if (player != null) {
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();
            }
        } catch (Exception e) {
            Log.e("dyd", "scan sound failed", e);
        }
        Intent intent = new Intent();
        intent.putExtra("scanResult", text);
        setResult(ActivityRequestCod.REQUEST_SCAN_RESULT_CODE, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the executor from taking further analysis work.
        if (analysisExecutor != null) {
            analysisExecutor.shutdown();
        }
    }
}
