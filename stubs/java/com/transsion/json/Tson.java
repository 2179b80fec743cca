/*
 * Stand-in for the outside JSON library's Tson: hands the work on to Gson.
 */
package com.transsion.json;

import com.google.gson.Gson;

public class Tson {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
