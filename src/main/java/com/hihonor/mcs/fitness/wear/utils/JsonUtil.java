package com.hihonor.mcs.fitness.wear.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.List;

/**
 * json conversion
 *
 */
public class JsonUtil {
    private static final String TAG = JsonUtil.class.getName();

    /**
     * convert java object to json string
     *
     * @param object object
     * @return json string
     */
    public static String toJson(Object object) {
        if (object == null) {
            // A null input returns null, which cannot be told apart from a serialization failure.
            return null;
        }
        String result = null;
        try {
            result = com.alibaba.fastjson.JSONObject.toJSONString(object);
        } catch (com.alibaba.fastjson.JSONException e) {
            LogUtil.warn(TAG, "failed to parse java object");
        }
        return result;
    }

    /**
     * convert json string to java object
     *
     * @param json json string
     * @param clazz class
     * @param <T>  generic
     * @return object
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        // Only null is rejected here. An empty or invalid string is passed on to the parser.
        if (json == null) {
            LogUtil.warn(TAG, "null json string");
            return null;
        }
        T result = null;
        try {
            result = com.alibaba.fastjson.JSONObject.parseObject(json, clazz);
        } catch (com.alibaba.fastjson.JSONException e) {
            LogUtil.warn(TAG, "failed to parse json string");
        }
        return result;
    }

    /**
     * jsonToList
     *
     * @param data  jsonString
     * @param clazz class
     * @param <T>   generic
     * @return list
     */
    public static <T> List<T> jsonToList(String data, Class<T> clazz) {
        // An empty string is also rejected here, unlike fromJson.
        if (StringUtil.isNullOrEmpty(data)) {
            LogUtil.warn(TAG, "null json string");
            return null;
        }
        try {
            JSONArray jsonArray = JSON.parseArray(data);
            if (jsonArray != null) {
                return jsonArray.toJavaList(clazz);
            }
        } catch (com.alibaba.fastjson.JSONException | NullPointerException e) {
            LogUtil.error(TAG, "Error in jsonToList");
        }
        // This returns null for null input, empty input, parse errors and a null array alike.
        return null;
    }

    /**
     * list To Json
     *
     * @param data list data
     * @param <E>  generics
     * @return json string
     */
    public static <E> String listToJson(List<E> data) {
        try {
            // The list is serialized, parsed back into a JSONArray and serialized again. A null
            // list produces the text "null", which yields a null array and a null return.
            JSONArray dataList = JSON.parseArray(JSON.toJSONString(data));
            if (dataList != null) {
                return dataList.toJSONString();
            }
        } catch (com.alibaba.fastjson.JSONException | NullPointerException e) {
            LogUtil.error(TAG, "Error in jsonToList");
        }
        return null;
    }

}
