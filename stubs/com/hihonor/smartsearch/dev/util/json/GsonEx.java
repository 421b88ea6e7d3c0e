package com.hihonor.smartsearch.dev.util.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the search engine SDK's shared Gson (outside library, not built here): documents
 * are turned into JSON with the type adapters registered here.
 */
public final class GsonEx {
    private static final Map<Class<?>, Object> ADAPTERS = new LinkedHashMap<>();

    private static Gson gson;

    private GsonEx() {
    }

    public static synchronized void registerTypeAdapter(Class<?> type, Object adapter) {
        ADAPTERS.put(type, adapter);
        gson = null;
    }

    public static synchronized Gson getGson() {
        if (gson == null) {
            GsonBuilder builder = new GsonBuilder();
            ADAPTERS.forEach(builder::registerTypeAdapter);
            gson = builder.create();
        }
        return gson;
    }
}
