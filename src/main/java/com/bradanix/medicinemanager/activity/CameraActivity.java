/*
 * Shows a back-camera preview and returns one image to the caller, either a photo it takes and
 * saves to the shared media store or items picked in the system gallery. onCreate wires the
 * buttons and runs the permission check, and the camera is started only once camera access is
 * held. takePicture and onActivityResult both finish with REQUEST_CHOOSER_RESULT_CODE as the
 * result code, with the image URI or picker data in the returned Intent. cameraController is null
 * until startCamera has run, and takePicture and onDestroy check for that.
 */
package com.bradanix.medicinemanager.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.CameraController;
import androidx.camera.view.LifecycleCameraController;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ToastUtils;
import com.google.common.util.concurrent.ListenableFuture;
import com.bradanix.medicinemanager.base.PermissionsActivity;
import com.bradanix.medicinemanager.constants.ActivityRequestCod;
import com.bradanix.medicinemanager.databinding.ActivityCameraBinding;
import com.bradanix.medicinemanager.dialog.SettingPermissionsHintDialog;
import com.bradanix.medicinemanager.exception.CrashHandler;

import java.util.stream.Collectors;

public class CameraActivity extends PermissionsActivity {
    private ActivityCameraBinding binding;

    /**
     * Created on the main thread once the camera provider is ready; it stays null if permission is
     * never granted or setup throws.
     */
    private LifecycleCameraController cameraController;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCameraBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.imageCaptureButton.setOnClickListener(view -> takePicture());
        binding.back.setOnClickListener(view -> finish());
        binding.openAlbum.setOnClickListener(view -> openImageChooserActivity());
        checkPermissions();
    }
    private void checkPermissions() {
        if(havePermissions(Manifest.permission.CAMERA)){
            startCamera();
        }else {
            // The rationale text comes from the "des" extra, falling back to "params" when that is
            // null or empty; "params" is also read by openImageChooserActivity as a multi-select
            // flag.
            String des = getIntent().getStringExtra("des");
            if(des==null||des.isEmpty()){
                des = getIntent().getStringExtra("params");
            }
            permissions(new String[]{Manifest.permission.CAMERA}, des, 0, grantedAllPermission -> {
                if(grantedAllPermission){
                    startCamera();
                }else {
                    //存在被永久拒绝的权限
                    new SettingPermissionsHintDialog(CameraActivity.this,Manifest.permission.CAMERA);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    private void startCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        // The listener only waits for the provider to be ready; the future's value is never read,
        // because the controller obtains the camera itself.
        cameraProviderFuture.addListener(() -> {
            try {
                cameraController = new LifecycleCameraController(this);
                cameraController.bindToLifecycle(this);
                cameraController.setCameraSelector(CameraSelector.DEFAULT_BACK_CAMERA);
                // Only sizes whose width times height is at most 9980928 pixels are offered for
                // still capture; preview resolution is not affected.
                ResolutionSelector resolutionSelector = new ResolutionSelector.Builder()
                        .setResolutionFilter((supportedResolutions, rotationDegrees) -> supportedResolutions.stream()
                                .filter(size -> size.getWidth()*size.getHeight()<=9980928)
                                .collect(Collectors.toList()))
                        .build();
                cameraController.setImageCaptureResolutionSelector(resolutionSelector);

                binding.previewView.setController(cameraController);
            } catch (Exception e) {
                CrashHandler.saveErrorLog(e);
            }
        }, ContextCompat.getMainExecutor(this));
    }
    private void takePicture() {
        // 相机尚未启动（如未授予权限）时无法拍照
        if (cameraController == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // The timestamp suffix keeps each saved photo's display name distinct.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME,"小象upup_"+System.currentTimeMillis());
        values.put(MediaStore.MediaColumns.MIME_TYPE,"image/jpeg");
        // RELATIVE_PATH is set only above Android P, where that column exists; older versions use
        // the store's default location.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH,Environment.DIRECTORY_PICTURES);
        }
        // 创建 OutputFileOptions 对象，用于保存照片
        ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(
                getContentResolver(),MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values).build();

        // Image capture is switched on just before shooting, so takePicture always has the use
        // case it needs.
        cameraController.setEnabledUseCases(CameraController.IMAGE_CAPTURE);
        cameraController.takePicture(outputOptions, ContextCompat.getMainExecutor(this), new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                Intent intent = new Intent();
                Uri uri = outputFileResults.getSavedUri();
                intent.setData(uri);
                setResult(ActivityRequestCod.REQUEST_CHOOSER_RESULT_CODE,intent);
                finish();
            }

            @Override
            public void onError(@NonNull ImageCaptureException e) {
                // On failure the activity stays open so the user can retry; the toast shows the
                // CameraX error code and message.
                ToastUtils.showShort("拍照失败 code:"+e.getImageCaptureError()+" "+e.getMessage());
            }
        });
    }
    private void openImageChooserActivity() {
        Intent intentPick = new Intent(Intent.ACTION_PICK);
        intentPick.setType("image/*;video/*");
        // Multiple selection is allowed only when the "params" extra is exactly "true".
        intentPick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, "true".equals(getIntent().getStringExtra("params")));
        intentPick.putExtra(Intent.EXTRA_ALARM_COUNT, 6);
        startActivityForResult(intentPick, ActivityRequestCod.REQUEST_CHOOSER_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == ActivityRequestCod.REQUEST_CHOOSER_RESULT_CODE){
            // A null result, such as a cancelled picker, keeps the user on the camera screen
            // instead of closing it.
            if(data!=null){
                setResult(ActivityRequestCod.REQUEST_CHOOSER_RESULT_CODE,data);
                finish();
            }
        }else if (requestCode == ActivityRequestCod.REQUEST_PERMISSION_RESULT_CODE){
            // Coming back from the permission request, the check is run again so the camera starts
            // if access was granted meanwhile.
            checkPermissions();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(cameraController!=null){
            cameraController.unbind();
        }
    }
}
