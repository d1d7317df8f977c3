/*
 * Wraps one shared Gson instance for JSON conversion across the app. Generic targets are built at
 * runtime with ParameterizedTypeImpl. This way a List or ResponseBean keeps its element type, and
 * Gson fills in instances of the class passed in.
 */
package com.bradanix.medicinemanager.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.bradanix.medicinemanager.bean.ParameterizedTypeImpl;
import com.bradanix.medicinemanager.bean.ReminderDataBean;
import com.bradanix.medicinemanager.bean.ResponseBean;

import java.lang.reflect.Type;
import java.util.List;

public class GsonUtil {

    public final static Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static <T> List<T> fromJsonArrays(String json, Class<T> type) {
        // Builds List<type> at runtime, as fromJsonArray does, so the elements parse as the class
        // that was passed in.
        Type listType = new ParameterizedTypeImpl(List.class, new Class[]{type});
        return GSON.fromJson(json, listType);
    }

    public static <T> ResponseBean<T> fromJsonObject(String json, Class<T> dataClass) {
        Type type = new ParameterizedTypeImpl(ResponseBean.class, new Class[]{dataClass});
        return GSON.fromJson(json, type);
    }

    /**
     * Nests List<dataClass> inside ResponseBean, so the envelope's data field parses as a typed
     * list.
     */
    public static <T> ResponseBean<List<T>> fromJsonArray(String json, Class<T> dataClass) {
        Type listType = new ParameterizedTypeImpl(List.class, new Class[]{dataClass});
        Type type = new ParameterizedTypeImpl(ResponseBean.class, new Type[]{listType});
        return GSON.fromJson(json, type);
    }

    public static void makeTest(String json) {
        JsonArray jsonArray = fromJson(json, JsonArray.class);
        Log.e("dyd", "test");
    }


    /**
     * Copies through a JSON round trip, which gives a separate object graph; fields Gson does not
     * serialize, such as transient ones, are not carried over.
     */
    public static ReminderDataBean copyReminderDataBean(ReminderDataBean reminderDataBean) {
        String json = GSON.toJson(reminderDataBean);
        return GSON.fromJson(json, ReminderDataBean.class);
    }

}
