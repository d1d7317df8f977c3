/*
 * Shared string constants for the widget code: broadcast action names carried by widget intents,
 * extra keys attached to those intents, and widget names that key per-widget preferences and
 * select themes.
 */
package com.bradanix.medicinemanager.widget.uitls;

/**
 * 描述: Widget常量
 */
public class WidgetConst {

    /**
     * 通讯flag
     */
    public static final String DYD_FLAG = "dyd";

    /**
     * 初始化动作
     */
    public static final String INIT = "com.dyd.action.initAction";
    /**
     * Actions are matched by exact string, so changing a value breaks anything that still compares
     * against the old one.
     */
    public static final String ROUTER = "com.dyd.action.router";
    /**
     * Extra keys for the reminder id, its take time and the sending widget's name.
     */
    public static final String EXTRA_REMIND_ID = "remind_id";
    public static final String EXTRA_TAKE_TIME = "take_time";
    public static final String EXTRA_WIDGET_NAME = "extra_widget_name";

    /**
     * 刷新动作
     */
    public static final String REFRESH = "com.dyd.action.refresh";
    public static final String DRINK = "com.dyd.action.drink";
    public static final String CLOCK = "com.dyd.action.clock";
    public static final String CANCEL_CLOCK = "com.dyd.action.cancelClock";
    public static final String START_CHECK = "com.dyd.action.startCheck";
    public static final String STOP_CHECK = "com.dyd.action.stopCheck";
    public static final String LIST = "com.dyd.action.list";
    public static final String POSITION = "com.dyd.action.list.position";
    public static final String PLANT_BACK = "com.dyd.action.plantBack";
    public static final String PREVIOUS_ITEM = "com.dyd.action.previousItem";
    public static final String NEXT_ITEM = "com.dyd.action.nextItem";
    /**
     * Same string as WidgetList2x4StatusRefresh.ACTION, so the status-refresh alarm arrives
     * carrying this action.
     */
    public static final String REBIND = "com.dyd.action.rebind2x4";
    public static final String REBIND_CARD_2X2 = "com.dyd.action.rebindCard2x2";

    /**
     * These four names are the ones isColorEditableWidget accepts. The 2x4 value equals the simple
     * class name WidgetMedicateList2x4, which WidgetUpdateHelper uses as a preferences lookup key.
     */
    public static final String WIDGET_MEDICATE_LIST = "WidgetMedicateList";
    public static final String WIDGET_HEALTH_MEDICATE = "WidgetHealthMedicate";
    public static final String WIDGET_MEDICATE_LIST_2X4 = "WidgetMedicateList2x4";
    public static final String WIDGET_MEDICATE_CARD_2X2 = "WidgetMedicateCard2x2";

}
