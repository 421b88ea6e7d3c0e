package com.hihonor.caas.adapter;

/**
 * Stand-in for the CaaS SDK's converter factory (outside library, not built here): hands out a new
 * converter of the asked class, or null when it cannot be made.
 */
public final class CaasToRcsConverterFactory {
    private CaasToRcsConverterFactory() {
    }

    public static CaasToRcsConverter getCaasToRcsConverter(Class<? extends CaasToRcsConverter> type) {
        if (type == null) {
            return null;
        }
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
