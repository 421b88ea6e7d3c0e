package com.android.mms;

/**
 * Thrown when a message would grow past the largest size that may be sent.
 */
public class MessageSizeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public MessageSizeException(String message) {
        super(message);
    }
}
