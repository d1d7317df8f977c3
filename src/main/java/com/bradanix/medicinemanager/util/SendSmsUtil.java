/*
 * Sends an SMS in one of two ways: send opens an SMS app with the number and body prefilled,
 * leaving the sending to the user, while directSend asks for the SEND_SMS permission through the
 * calling PermissionsActivity and then sends in the background.
 */
package com.bradanix.medicinemanager.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import com.blankj.utilcode.util.ToastUtils;
import com.bradanix.medicinemanager.base.PermissionsActivity;

import java.util.ArrayList;

public class SendSmsUtil {

    public static void send(Activity context, String phone, String content) {
        Uri smsToUri = Uri.parse("smsto:" + phone);
        // The smsto: URI carries the recipient, and the sms_body extra carries the prefilled text.
        Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
        intent.putExtra("sms_body", content);
        context.startActivity(intent);
    }
    public static void directSend(PermissionsActivity context,String phone, String content) {
        context.permissions(Manifest.permission.SEND_SMS, "用于快捷发送短信", 0, (areAllGranted) -> {
            // When the permission is not granted, nothing is sent and no message is shown.
            if(areAllGranted) {
                SmsManager smsManager = SmsManager.getDefault();
                // The text is split into parts that each fit one SMS and sent one at a time. A
                // toast follows every part, so a failing part shows its error and then a failure
                // notice.
                ArrayList<String> messages = smsManager.divideMessage(content);
                for (String message : messages) {
                    boolean result;
                    try {
                        smsManager.sendTextMessage(phone, null, message, null, null);
                        result = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showShort("WRYCHH " + e.getMessage());
                        result = false;
                    }
                    ToastUtils.showShort("WRYCHH " + (result ? "发送成功" : "发送失败"));
                }
            }
        });
    }
}
