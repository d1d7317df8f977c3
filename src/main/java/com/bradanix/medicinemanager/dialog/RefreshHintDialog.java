/*
 * Builds a centred refresh prompt and shows it at once; neither touching outside nor pressing back
 * closes it. Its refresh button starts disabled and faded until a caller enables it through
 * showConfirms. A click then shows MainActivity's loading state, reloads MainActivity's web view
 * through WebUpdatePresenter and closes the dialog. destroy closes the dialog from outside.
 */
package com.bradanix.medicinemanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradanix.medicinemanager.MainActivity;
import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.presenter.WebUpdatePresenter;
import com.bradanix.medicinemanager.util.DevicesUtil;

public class RefreshHintDialog {
    private Dialog dialog;
    private final TextView title;
    private final TextView confirms;
    private final GradientDrawable confirmsEnableDrawable;
    public RefreshHintDialog(Context context, String titleText) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_refresh_hint, null);

        dialog = new Dialog(context, com.google.android.material.R.style.Theme_Material3_Light_Dialog_Alert);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            int width = DevicesUtil.getScreenWidth();

            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = (int) (width * 0.8);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);

            GradientDrawable gradientDrawable = new GradientDrawable();
            // The window background is fully transparent, so only the content layout's own
            // background, with its rounded lower corners, can be seen.
            gradientDrawable.setColor(Color.TRANSPARENT);
            gradientDrawable.setCornerRadius(30);
            gradientDrawable.setAlpha(0);
            dialogWindow.setBackgroundDrawable(gradientDrawable);
        }

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // Radii come in pairs for top-left, top-right, bottom-right and bottom-left, so the top
        // corners stay square and the two bottom corners get a radius of 30.
        background.setCornerRadii(new float[]{0, 0, 0, 0, 30, 30, 30, 30});

        LinearLayout content = contentView.findViewById(R.id.content);
        title = contentView.findViewById(R.id.title);
        confirms = contentView.findViewById(R.id.refresh);

        // A null or empty title leaves whatever text the layout gives the title view.
        if (titleText!=null && !titleText.isEmpty()) {
            title.setText(titleText);
        }
        content.setBackground(background);

        confirmsEnableDrawable = new GradientDrawable();
        // An alpha of 102 out of 255 draws the button at about 40 percent opacity while it is
        // disabled; showConfirms raises the same drawable to 255.
        confirmsEnableDrawable.setAlpha(102);
        confirmsEnableDrawable.setColor(Color.parseColor("#4D85F0"));
        confirmsEnableDrawable.setCornerRadius(100);
        confirms.setBackground(confirmsEnableDrawable);
        confirms.setEnabled(false);
        confirms.setOnClickListener(view -> {
            MainActivity.getMainActivity().showLoading();
            WebUpdatePresenter.load(MainActivity.getMainActivity().getBinding().webView);
            destroy();
        });
        // Returning true for the back key consumes it, so back never dismisses the dialog; other
        // keys pass through.
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        dialog.show();
    }

    public void destroy() {
        dialog.cancel();
    }

    public void showConfirms() {
        confirms.setEnabled(true);
        confirmsEnableDrawable.setAlpha(255);
        confirms.setBackground(confirmsEnableDrawable);
    }
}
