// Stand-in for the vendor platform SDK's com.hihonor.android.app.HiEvent: one event for the device's
// event-statistics service (see HiView), an id with key/value parameters.
package com.hihonor.android.app;

import android.os.Bundle;

public class HiEvent {
    private final int id;
    protected final Bundle params = new Bundle();

    public HiEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public HiEvent putString(String key, String value) {
        params.putString(key, value);
        return this;
    }

    public HiEvent putInt(String key, int value) {
        params.putInt(key, value);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("event ").append(id);
        for (String key : params.keySet()) {
            sb.append(' ').append(key).append('=').append(params.get(key));
        }
        return sb.toString();
    }
}
