/*
 * Converts between JSON and objects with one shared Gson instance. toList builds the List-of-cls
 * type at runtime through TypeToken, so each element comes back as an instance of cls rather than
 * a generic map.
 */
package com.misanix.xiamen.findcouponsnet.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * @ClassName: JsonUtil
 * @Description: JSON工具类
 */
public class JsonUtil {
    private static final Gson gson = new Gson();

    /**
     * The JSON array as a list of cls; null for null or "".
     */
    public static <T> List<T> toList(String json, Class<T> cls) {
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
