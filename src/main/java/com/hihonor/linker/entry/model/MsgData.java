/*
 * Base type for message models: each subclass fills msgKey in createKey and exports key and state
 * as JSON.
 */
package com.hihonor.linker.entry.model;

import org.json.JSONObject;

public abstract class MsgData {

    public static final String KEY_MSG_KEY = "key_msg_key";
    public static final String KEY_STATE = "key_state";
    public static final String KEY_HANDLER = "key_Handler";

    public String msgKey;
    public int stateCode = 999;


    protected abstract void createKey();

    public abstract JSONObject toJSONObject();
}
