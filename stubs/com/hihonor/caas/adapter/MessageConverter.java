package com.hihonor.caas.adapter;

import android.os.Bundle;

/**
 * Stand-in for the CaaS SDK's message converter (outside library, not built here): turns the
 * bundle of a message received by the CaaS service into the RCS message bundle. The CaaS keys
 * {@link #CAAS_KEYS} are renamed to {@link #RCS_KEYS}; every other key is copied as it is.
 */
public class MessageConverter implements CaasToRcsConverter {
    public static final String[] CAAS_KEYS = {"sender", "content", "msgId", "time"};

    public static final String[] RCS_KEYS = {"address", "body", "msg_id", "date"};

    @Override
    public Object convertToRcs(Object caasData) {
        Bundle result = new Bundle();
        if (!(caasData instanceof Bundle)) {
            return result;
        }
        Bundle source = (Bundle) caasData;
        result.putAll(source);
        for (int i = 0; i < CAAS_KEYS.length; i++) {
            if (source.containsKey(CAAS_KEYS[i])) {
                result.remove(CAAS_KEYS[i]);
                putValue(result, RCS_KEYS[i], source.get(CAAS_KEYS[i]));
            }
        }
        return result;
    }

    private static void putValue(Bundle bundle, String key, Object value) {
        if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else {
            bundle.putString(key, value == null ? null : String.valueOf(value));
        }
    }
}
