package com.huawei.hms.common;

/**
 * Stand-in for the error of a call to the phone's mobile services (outside library, not built
 * here), with the service's status code.
 */
public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
