package com.hihonor.smartsearch.dev.index;

import com.google.gson.JsonObject;
import com.google.gson.JsonSerializer;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for a document of the search engine SDK (outside library, not built here): named field
 * values, as indexed and as returned in a hit.
 */
public class IndexData implements Serializable {
    /** Writes a document as a JSON object of its fields. */
    public static final JsonSerializer<IndexData> D_SERIALIZER = (data, type, context) -> {
        JsonObject object = new JsonObject();
        for (Map.Entry<String, Object> entry : data.values.entrySet()) {
            object.add(entry.getKey(), context.serialize(entry.getValue()));
        }
        return object;
    };

    private static final long serialVersionUID = 0L;

    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public IndexData() {
    }

    public IndexData(IndexData source) {
        if (source != null) {
            values.putAll(source.values);
        }
    }

    public IndexData put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    public String getAsString(String key) {
        Object value = values.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public Long getAsLong(String key) {
        Object value = values.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? null : Long.valueOf(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Integer getAsInteger(String key) {
        Long value = getAsLong(key);
        return value == null ? null : value.intValue();
    }
}
