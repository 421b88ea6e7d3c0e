package com.hihonor.mms.util;

/**
 * Another name of {@link MainHandler}.
 */
public final class HandlerUtils extends MainHandler {
    private HandlerUtils() {
    }
}
