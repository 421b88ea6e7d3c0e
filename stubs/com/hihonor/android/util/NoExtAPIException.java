// Stand-in for the vendor platform SDK's com.hihonor.android.util.NoExtAPIException: thrown by a vendor
// API that this device does not have.
package com.hihonor.android.util;

public class NoExtAPIException extends RuntimeException {
    public NoExtAPIException() {
        super();
    }

    public NoExtAPIException(String message) {
        super(message);
    }
}
