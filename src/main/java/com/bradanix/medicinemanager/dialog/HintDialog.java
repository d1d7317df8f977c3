/*
 * Wraps a dialog that slides in from the top of the screen and shows a hint with an optional
 * title. Touching outside it does not close it. The constructor inflates the layout and sizes the
 * window. setTitle only fills in the title, while setContent fills in the text and also shows the
 * dialog, so a title must be set before setContent for it to appear with the text. cancel closes
 * the dialog.
 */
package com.bradanix.medicinemanager.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bradanix.medicinemanager.R;

public class HintDialog {
    private Dialog dialog;
    private final TextView title;
    private final TextView content;
    public HintDialog(Activity activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_hint, null);

        dialog = new Dialog(activity, com.google.android.material.R.style.Theme_Material3_Light_Dialog_Alert);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {

            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;

            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The width is nine tenths of the activity's display width, cast down to an int; a
            // 1080-pixel-wide screen gives a 972-pixel dialog.
            lp.width = (int) (width * 0.9);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.TOP;
            dialogWindow.setAttributes(lp);

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.WHITE);
            gradientDrawable.setCornerRadius(40);
            dialogWindow.setBackgroundDrawable(gradientDrawable);

            dialogWindow.setWindowAnimations(R.style.TopDialogAnimation);
        }

        title = contentView.findViewById(R.id.title);
        content = contentView.findViewById(R.id.content);
    }

    public void setTitle(String text) {
        title.setText(text);
        // Visibility is set on every call, so a title view that was hidden before appears once a
        // title is given.
        title.setVisibility(View.VISIBLE);
    }

    public void setContent(String text) {
        content.setText(text);
        dialog.show();
    }

    public void cancel() {
        dialog.cancel();
    }
}
