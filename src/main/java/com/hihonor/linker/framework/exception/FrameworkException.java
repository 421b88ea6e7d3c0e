package com.hihonor.linker.framework.exception;

/**
 * Raised by the plugin framework when a plugin source is invalid or a reflective call on a host or
 * plugin object fails; the cause, when given, is what the failed call threw.
 */
public class FrameworkException extends Exception {
    private static final long serialVersionUID = 1L;

    public FrameworkException(String message) {
        super(message);
    }

    public FrameworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
