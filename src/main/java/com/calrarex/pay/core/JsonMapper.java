/*
 * Holds one eagerly created Gson behind a singleton and forwards serialization and parsing to it.
 */
package com.calrarex.pay.core;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** One shared Gson; JSON keys are the field names as written. */
public class JsonMapper {
    private static final JsonMapper instance = new JsonMapper();
    private final Gson gson = new Gson();

    private JsonMapper() {
    }

    public static JsonMapper getInstance() {
        return instance;
    }

    public String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /**
     * Takes a Type so generic targets such as a List of beans keep their element type, which a
     * Class argument cannot express.
     */
    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
