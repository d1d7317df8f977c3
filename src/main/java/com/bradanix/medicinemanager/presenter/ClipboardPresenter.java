/*
 * Reads and writes the system clipboard through static state that init sets once. Until init has
 * run, reading returns an empty string and copying does nothing.
 */
package com.bradanix.medicinemanager.presenter;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪贴板读写；先 init 再使用
 */
public class ClipboardPresenter {
    private static ClipboardManager clipboardManager;
    private static Context appContext;

    public static void init(Context context) {
        // Keeps the application context, not the caller's, so the static field does not hold on to
        // an activity.
        appContext = context.getApplicationContext();
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * 剪贴板的文字，没有时返回空字符串
     */
    public static String getClipText() {
        if (clipboardManager == null || !clipboardManager.hasPrimaryClip()) {
            return "";
        }
        ClipData clip = clipboardManager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // Reads only the first item. coerceToText turns non-text items, such as a URI or an
        // intent, into text.
        CharSequence text = clip.getItemAt(0).coerceToText(appContext);
        return text == null ? "" : text.toString();
    }

    public static void copyText(String mimeType, String text) {
        if (clipboardManager == null) {
            return;
        }
        // The clip label is always "text", and mimeType is the only MIME type the clip advertises.
        ClipData clip = new ClipData(new ClipDescription("text", new String[]{mimeType}), new ClipData.Item(text));
        clipboardManager.setPrimaryClip(clip);
    }
}
