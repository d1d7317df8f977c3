/*
 * Builds a centred dialog and shows it at once, telling the user that a permission is missing and
 * offering to open the app's system settings page. The permission string chooses the title and the
 * message text. It also chooses the request code used to launch the settings screen, so the
 * calling activity can tell which kind of permission the user went to change. Declining closes the
 * dialog, and when the host is a CameraActivity it also finishes that activity.
 */
package com.bradanix.medicinemanager.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.activity.CameraActivity;
import com.bradanix.medicinemanager.constants.ActivityRequestCod;
import com.bradanix.medicinemanager.interfaces.AsyncCallback;
import com.bradanix.medicinemanager.util.DevicesUtil;

public class SettingPermissionsHintDialog {
    private Dialog dialog;
    private AsyncCallback<String> callback;
    private final TextView title;
    public SettingPermissionsHintDialog(Activity activity, String permission) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_setting_permissions_hint, null);

        dialog = new Dialog(activity, com.google.android.material.R.style.Theme_Material3_Light_Dialog_Alert);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            int width = DevicesUtil.getScreenWidth();

            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = (int) (width * 0.8);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.WHITE);
            gradientDrawable.setCornerRadius(30);
            dialogWindow.setBackgroundDrawable(gradientDrawable);
        }

        title = view.findViewById(R.id.title);
        TextView content = view.findViewById(R.id.content_text);
        TextView cancel = view.findViewById(R.id.cancel);
        TextView confirms = view.findViewById(R.id.confirms);

        GradientDrawable cancelDrawable = new GradientDrawable();
        // The cancel button gets a 2-pixel light grey outline on white, while the confirm button
        // below gets a solid fill; both use a corner radius of 20.
        cancelDrawable.setStroke(2, Color.LTGRAY);
        cancelDrawable.setColor(Color.WHITE);
        cancelDrawable.setCornerRadius(20);

        GradientDrawable confirmsDrawable = new GradientDrawable();
        confirmsDrawable.setColor(Color.parseColor("#2EDFB0"));
        confirmsDrawable.setCornerRadius(20);

        cancel.setBackground(cancelDrawable);
        confirms.setBackground(confirmsDrawable);


        cancel.setOnClickListener(v -> {
            // Only a CameraActivity host is finished; any other activity stays open and just the
            // dialog closes.
            if (activity instanceof CameraActivity) {
                activity.finish();
            }
            dialog.cancel();
        });
        confirms.setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package-scheme URI carrying this app's package name makes the settings action
            // open this app's detail page rather than a general list.
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            // Request code 93 (notifications) or 92 (any other permission) lets the calling
            // activity recognise the return from the settings screen.
            activity.startActivityForResult(intent, Manifest.permission.POST_NOTIFICATIONS.equals(permission)
                    ? ActivityRequestCod.REQUEST_POST_NOTIFICATIONS_RESULT_CODE : ActivityRequestCod.REQUEST_PERMISSION_RESULT_CODE);
            dialog.cancel();
        });
        // With a null permission, the title and the message keep the layout's own text.
        if  (permission != null) {
            // Each case sets the title to a category word joined with a shared suffix. Related
            // permissions share one title, such as fine and coarse location, or the three storage
            // and media permissions. A permission not listed here leaves the title unchanged.
            switch (permission) {
                case Manifest.permission.CAMERA: {
                    title.setText(String.format("相机%s", "权限设置"));
                    break;
                }
                case Manifest.permission.RECORD_AUDIO: {
                    title.setText(String.format("麦克风%s", "权限设置"));
                    break;
                }
                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission.ACCESS_COARSE_LOCATION: {
                    title.setText(String.format("位置%s", "权限设置"));
                    break;
                }
                case Manifest.permission.READ_CONTACTS:
                case Manifest.permission.WRITE_CONTACTS: {
                    title.setText(String.format("联系人%s", "权限设置"));
                    break;
                }
                case Manifest.permission.READ_CALENDAR:
                case Manifest.permission.WRITE_CALENDAR: {
                    title.setText(String.format("日历%s", "权限设置"));
                    break;
                }
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                case Manifest.permission.READ_MEDIA_IMAGES: {
                    title.setText(String.format("存储%s", "权限设置"));
                    break;
                }
            }
            // The message is built from the app name and the title with the shared suffix removed,
            // so it depends on the switch above having run first. For an unlisted permission it
            // uses whatever text the title already holds.
            content.setText(String.format("%s需要%s权限为您提供服务, 请在设置中开启",
                    activity.getString(R.string.app_name), title.getText().toString().replace("权限设置", "")));
        }
        dialog.show();
    }

    public void destroy() {
        dialog.cancel();
    }
}
