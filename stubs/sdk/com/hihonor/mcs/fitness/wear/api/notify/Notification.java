package com.hihonor.mcs.fitness.wear.api.notify;

import java.util.HashMap;

/**
 * Stands in for Honor Wear Kit's Notification: a notification shown on the watch, with the
 * callback that hears the wearer's answer.
 */
public class Notification {
    private String packageName;

    private String title;

    private String text;

    private int templateId;

    private HashMap<Integer, String> buttonContents;

    private Action action;

    /** Told whether the notification failed or which button the wearer pressed. */
    public interface Action {
        void onError(Notification notification, int errorCode, String errorMsg);

        void onResult(Notification notification, int feedback);
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public int getTemplateId() {
        return templateId;
    }

    public HashMap<Integer, String> getButtonContents() {
        return buttonContents;
    }

    public Action getAction() {
        return action;
    }
}
