/*
 * Wraps two shared Gson instances that read and write dates as "yyyy-MM-dd HH:mm:ss". One leaves
 * null fields out of the output and the other writes them, and each toJson overload picks between
 * them by its flag. fromJson turns malformed text into null, while parse and fromJsonObject let
 * parse errors reach the caller. getElementString reads one member as text and folds both an
 * absent key and a JSON null into null.
 */
package com.mimevan.framework.baselib.util.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

/**
 * @Description Gson 的 JSON 工具，日期格式 yyyy-MM-dd HH:mm:ss
 */
public class JSONUtils {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Gson instances are thread-safe, so one static instance serves every caller.
     */
    private static final Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

    private static final Gson gsonWithNulls = new GsonBuilder().setDateFormat(DATE_FORMAT).serializeNulls().create();

    public static JsonObject parse(String json) {
        // getAsJsonObject throws IllegalStateException when the text is a JSON array or primitive,
        // so callers must pass an object.
        return new JsonParser().parse(json).getAsJsonObject();
    }

    /**
     * @return 对象；json 无法解析时返回 null
     */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            // Only syntax errors are turned into null here; other exceptions from Gson still
            // propagate.
            return null;
        }
    }

    public static <T> T fromJsonObject(JsonObject jo, Class<T> type) {
        return gson.fromJson(jo, type);
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * @param serializeNulls 为 true 时输出 null 字段
     */
    public static String toJson(Object obj, boolean serializeNulls) {
        return (serializeNulls ? gsonWithNulls : gson).toJson(obj);
    }

    public static String toJson(Object obj, Class<?> type, boolean serializeNulls) {
        return (serializeNulls ? gsonWithNulls : gson).toJson(obj, type);
    }

    /**
     * @return 字段的字符串值，字段不存在或为 null 时返回 null
     */
    public static String getElementString(JsonObject jo, String name) {
        JsonElement element = jo.get(name);
        // Works for primitives; a member holding a nested object makes getAsString throw instead
        // of returning text.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
