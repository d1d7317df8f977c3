package com.bradanix.medicinemanager.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.util.DevicesUtil;

/**
 * Picture/camera/cancel chooser; all three buttons share one listener, which must tell them apart
 * by view id.
 */
public class ImageSelectDialog {
    private AlertDialog dialog;
    private final AlertDialog.Builder builder;
    public ImageSelectDialog(Context context, View.OnClickListener selectImageListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_picture, null);

        builder = new AlertDialog.Builder(context);
        builder.setView(view);
        // The dialog is shown here because show() is what creates the AlertDialog; the
        // window settings below are applied to the already visible dialog.
        show();
        dialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            int width = DevicesUtil.getScreenWidth();

            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // setAttributes applies the new width and height to the window that is already shown.
            lp.width = (int) (width * 0.9);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.WHITE);
            gradientDrawable.setCornerRadius(30);
            dialogWindow.setBackgroundDrawable(gradientDrawable);
        }

        view.findViewById(R.id.picture).setOnClickListener(selectImageListener);
        view.findViewById(R.id.camera).setOnClickListener(selectImageListener);
        view.findViewById(R.id.cancel).setOnClickListener(selectImageListener);
    }

    /**
     * The first call builds the AlertDialog from the builder; later calls show that same dialog
     * again, since its view already has a parent.
     */
    public void show() {
        if (dialog == null) {
            dialog = builder.create();
        }
        dialog.show();
    }

    public void cancel() {
        dialog.cancel();
    }
}
