package com.hihonor.mcs.fitness.wear.api.notify;

/**
 * Stands in for Honor Wear Kit's NotificationTemplate: the notification layouts by button count;
 * button keys 51 to 53 follow the template ids.
 */
public enum NotificationTemplate {
    NOTIFICATION_TEMPLATE_NO_BUTTON(50),
    NOTIFICATION_TEMPLATE_ONE_BUTTON(51),
    NOTIFICATION_TEMPLATE_TWO_BUTTONS(52),
    NOTIFICATION_TEMPLATE_THREE_BUTTONS(53);

    private final int templateId;

    NotificationTemplate(int templateId) {
        this.templateId = templateId;
    }

    /** Null for an id no template has. */
    public static NotificationTemplate getTemplateForTemplateId(int templateId) {
        for (NotificationTemplate template : values()) {
            if (template.templateId == templateId) {
                return template;
            }
        }
        return null;
    }
}
