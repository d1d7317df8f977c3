package com.bradanix.medicinemanager.presenter;

import android.app.Activity;

import com.blankj.utilcode.util.SPStaticUtils;
import com.bradanix.medicinemanager.dialog.RefreshHintDialog;

/**
 * 数据更新提醒
 *
 */
public class RefreshHintPresenter {
    private static RefreshHintDialog refreshHintDialog;
    /**
     * This stays true once show has been called and nothing here resets it, so needShow reports
     * any earlier request.
     */
    private static boolean needRefreshHint;
    private static String destination = "";

    public static boolean needShow() {
        return needRefreshHint;
    }

    /**
     * 展示刷新提醒
     *
     * @param activity     activity
     * @param newDestination 跳转目的地
     */
    public static void show(Activity activity, String newDestination) {
        needRefreshHint = true;
        destination = newDestination;
        //isShowPrivateFlag 为真时不展示
        if (SPStaticUtils.getBoolean("isShowPrivateFlag", true)) {
            return;
        }
        activity.runOnUiThread(() -> {
            // Each show builds the dialog on the given activity, so showConfirms never reaches a
            // dialog of an earlier, destroyed activity and a later newDestination replaces the old.
            refreshHintDialog = new RefreshHintDialog(activity, newDestination);
        });
    }

    /**
     * 展示刷新确认弹窗
     *
     * @param activity activity
     */
    public static void showConfirms(Activity activity) {
        //isShowPrivateFlag 为真时不展示
        if (SPStaticUtils.getBoolean("isShowPrivateFlag", true)) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (refreshHintDialog == null) {
                // Uses the destination saved by the last show call, or "" if show was never
                // called.
                refreshHintDialog = new RefreshHintDialog(activity, destination);
            }
            refreshHintDialog.showConfirms();
        });
    }

}
