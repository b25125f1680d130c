/*
 * Wraps one shared Gson instance that maps a JSON string onto the requested response type.
 */
package com.renvinor.promotion.lib;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.json.JSONException;

/**
 * Parses JSON responses into response objects with Gson.
 * 
 */
public final class GsonHelper {
    private static Gson gson = new Gson(); 

    public static BaseResponse parseJson(String json, Type type)
            throws JSONException, JsonParseException {
        // Callers cast the result to the concrete response class they asked for.
        return gson.fromJson(json, type);
    }
}
