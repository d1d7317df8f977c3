/*
 * Requests the one runtime permission named by the permissionName extra. Whether the permission is
 * granted, refused or already held, the screen then tells the noise detection widget to rebind and
 * closes. onCreate either finishes at once or starts the request, and the result callback finishes
 * it, so the screen lives only as long as the system dialog.
 */
package com.bradanix.medicinemanager.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.widget.WidgetNoiseDetection;

/**
 * 从小部件打开的权限页：申请 extra "permissionName" 指定的权限，结束后关闭
 */
public class PermissionActivity extends AppCompatActivity {
    private static final int REQUEST_CODE = 105;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        String permissionName = getIntent().getStringExtra("permissionName");
        // A missing extra or an already granted permission skips the request, so the widget still
        // gets its refresh broadcast.
        if (permissionName == null || ContextCompat.checkSelfPermission(this, permissionName) == PackageManager.PERMISSION_GRANTED) {
            finishWithRefresh();
            return;
        }
        ActivityCompat.requestPermissions(this, new String[]{permissionName}, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this screen's own request code ends it. The grant result itself is not inspected,
        // so a refusal closes the screen too.
        if (requestCode == REQUEST_CODE) {
            finishWithRefresh();
        }
    }

    /**
     * 通知噪音小部件重新绑定开始按钮（有权限后改为开始检测），然后关闭
     */
    private void finishWithRefresh() {
        Intent intent = new Intent(this, WidgetNoiseDetection.class);
        intent.setAction("com.dyd.action.initAction");
        // The data URI is built from the intent after its component and action are set, so it
        // encodes both.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        sendBroadcast(intent);
        finish();
    }
}
