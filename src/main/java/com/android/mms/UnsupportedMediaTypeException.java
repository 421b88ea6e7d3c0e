package com.android.mms;

/**
 * Thrown when an attachment is of a kind that a message cannot carry.
 */
public class UnsupportedMediaTypeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public UnsupportedMediaTypeException() {
        super("unsupported media type");
    }

    public UnsupportedMediaTypeException(String message) {
        super(message);
    }
}
