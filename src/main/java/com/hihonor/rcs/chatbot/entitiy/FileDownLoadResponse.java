/*
 * Holds an HTTP status code and a byte payload, and copies the array on both set and get.
 */
package com.hihonor.rcs.chatbot.entitiy;

/**
 * file download response
 */
public class FileDownLoadResponse {
    private int mCode;

    private byte[] mIconByte;

    public int getCode() {
        return mCode;
    }

    public byte[] getIconByte() {
        return mIconByte == null ? null : mIconByte.clone();
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    public void setIconByte(byte[] iconByte) {
        // A null argument leaves any earlier payload in place.
        if (iconByte != null) {
            this.mIconByte = iconByte.clone();
        }
    }
}
