/*
 * Thin wrappers over one shared Gson instance that convert objects to and from JSON.
 */
package com.renvaria.youqiuti.tools;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson 封装
 */
public class JsonUtil {

    private static final Gson gson = new Gson();

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> List<T> fromJsonArray(String json, Class<T> clazz) {
        // Builds the runtime type ArrayList<clazz>, so elements are read as clazz instead of the
        // generic maps that type erasure would otherwise produce.
        return gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
    }
}
