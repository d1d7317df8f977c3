/*
 * Maps a widget provider's simple class name to a fixed card-name string used for reporting,
 * through an exact, case-sensitive string switch. The Class overload passes the simple class name
 * to the String overload. A null class or name gives an empty string, and any name not in the
 * switch comes back unchanged.
 */
package com.bradanix.medicinemanager.widget.uitls;

/**
 * 小组件类名到上报用卡片名称的映射；未知类名原样返回。
 */
public final class WidgetCardNameUtil {

    public static final String CARD_NAME_1X2_HEALTH_DAY = "1x2_health_day";
    public static final String CARD_NAME_1X2_DRUG = "1x2_drug";
    public static final String CARD_NAME_2X2_DRUG = "2x2_drug";
    public static final String CARD_NAME_2X2_HEALTH_DAY = "2x2_health_day";
    public static final String CARD_NAME_2X2_DRUG_CARD = "2x2_drug_card";
    public static final String CARD_NAME_2X2_DRUG_LIST = "2x2_drug_list";
    public static final String CARD_NAME_2X4_DRUG = "2x4_drug";
    public static final String CARD_NAME_2X4_DRUG_LIST = "2x4_drug_list";
    public static final String CARD_NAME_2X4_DRINK = "2x4_drink";

    private WidgetCardNameUtil() {
    }

    public static String getCardName(Class<?> widgetClass) {
        // getSimpleName drops the package, and an anonymous class has an empty simple name, which
        // falls through to the default and returns "".
        return widgetClass == null ? "" : getCardName(widgetClass.getSimpleName());
    }

    public static String getCardName(String className) {
        if (className == null) {
            return "";
        }
        switch (className) {
            case "WidgetHealthDay_1x2":
                return CARD_NAME_1X2_HEALTH_DAY;
            case "WidgetMedicineReminder":
                return CARD_NAME_1X2_DRUG;
            case "WidgetHealthMedicate":
                return CARD_NAME_2X2_DRUG;
            case "WidgetHealthDay":
                return CARD_NAME_2X2_HEALTH_DAY;
            case "WidgetMedicateCard2x2":
                return CARD_NAME_2X2_DRUG_CARD;
            case "WidgetMedicateList":
                return CARD_NAME_2X2_DRUG_LIST;
            case "Widget2x4ChoseMedicate":
                return CARD_NAME_2X4_DRUG;
            case "WidgetMedicateList2x4":
                return CARD_NAME_2X4_DRUG_LIST;
            case "WidgetDrinkWater":
                return CARD_NAME_2X4_DRINK;
            default:
                // Unknown names are returned as they are, so a new widget still reports a distinct
                // name until it gets an explicit mapping.
                return className;
        }
    }
}
