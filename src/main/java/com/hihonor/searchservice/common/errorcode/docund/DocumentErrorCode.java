/*
 * Enumerates document error codes from 14400 upward, each pairing a numeric code with a short
 * message, with CODE_OTHER (14409) for errors not listed.
 */
package com.hihonor.searchservice.common.errorcode.docund;

public enum DocumentErrorCode {
    CODE_0(14400, "file not exist"),
    CODE_1(14401, "IO exception"),
    CODE_2(14402, "XmlPullParserException"),

    /** other error code */
    CODE_OTHER(14409, "unknown error");

    /** error code */
    private int code;

    /** error message */
    private String message;

    DocumentErrorCode(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
