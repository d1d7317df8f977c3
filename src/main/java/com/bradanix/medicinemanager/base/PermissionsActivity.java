package com.bradanix.medicinemanager.base;

import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bradanix.medicinemanager.dialog.HintDialog;
import com.bradanix.medicinemanager.interfaces.PermissionsResultInterface;

/**
 * Base of the app's screens: asks for runtime permissions, showing why at the top of the screen
 * while the system asks, and reports the answer to the caller's callback.
 */
public class PermissionsActivity extends AppCompatActivity {
    private final SparseArray<PermissionsResultInterface> pending = new SparseArray<>();
    private HintDialog hintDialog;
    /**
     * Generated codes start at 256, leaving small values for callers that pass a fixed code.
     */
    private int nextRequestCode = 0x100;

    public boolean havePermissions(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void permissions(String permission, String description, int requestCode, PermissionsResultInterface callback) {
        permissions(new String[]{permission}, description, requestCode, callback);
    }

    public void permissions(String[] permissions, String description, int requestCode, PermissionsResultInterface callback) {
        boolean granted = true;
        for (String permission : permissions) {
            // Every permission must already be held; an empty array counts as granted.
            granted &= havePermissions(permission);
        }
        if (granted) {
            // With nothing missing the callback runs at once, on the caller's thread, and no hint
            // is shown.
            callback.PermissionsResult(true);
            return;
        }
        // each request gets its own code, so two requests in flight keep their own callbacks
        int code = requestCode > 0 ? requestCode : nextRequestCode++;
        pending.put(code, callback);
        // The hint needs a description and a live activity; any result closes it.
        if (description != null && !description.isEmpty() && !isFinishing()) {
            runOnUiThread(() -> { // some callers ask from worker threads (PushPresenter)
                hintDialog = new HintDialog(this);
                hintDialog.setContent(description);
            });
        }
        ActivityCompat.requestPermissions(this, permissions, code);
    }

    /**
     * Asks for a calendar permission; returns whether it was refused before, in which case the
     * system shows no dialog any more.
     */
    public boolean permissionsCalendar(String permission, String description, PermissionsResultInterface callback) {
        // Read before the request; the rationale flag is true only after an earlier refusal.
        boolean refusedBefore = !havePermissions(permission)
                && ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        permissions(permission, description, 0, callback);
        return refusedBefore;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (hintDialog != null) {
            hintDialog.cancel();
            hintDialog = null;
        }
        // Results for codes not registered here are ignored after the hint is closed.
        PermissionsResultInterface callback = pending.get(requestCode);
        if (callback == null) {
            return;
        }
        // Each callback runs once; its entry is dropped before it is called.
        pending.remove(requestCode);
        // An empty result, which the system sends when the request is interrupted, counts as
        // refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        callback.PermissionsResult(granted);
    }
}
