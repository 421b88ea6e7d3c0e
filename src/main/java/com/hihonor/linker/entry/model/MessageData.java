/*
 * Holds one message's id, body, number, SIM index, centre number, timestamp, JSON payloads, two
 * extension maps and four item-view callbacks. It fills the inherited msgKey in createKey and
 * exports only msgKey and stateCode through toJSONObject. Call createKey before toJSONObject, or
 * the exported key is whatever msgKey held before. equals, hashCode and toString each walk the
 * same field list in the same order, so a new field has to be added to all three to keep them
 * consistent.
 */
package com.hihonor.linker.entry.model;

import android.text.TextUtils;

import com.hihonor.linker.entry.api.IBindMsgItemViewEvent;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageData extends MsgData {

    private JSONObject cardDataObject;


    /**
     * number, msgBody and msgId start as empty strings rather than null. An untouched instance
     * therefore adds nothing to the key in createKey and prints as empty text in toString.
     */
    private String number = "";

    private String msgBody = "";

    private String msgId = "";

    /**
     * simIndex starts at -1 when no SIM slot has been set, and that -1 is also what hashCode adds
     * for it.
     */
    private int simIndex = -1;

    /**
     * Unlike the strings above, smsCenterNum starts as null. equals treats two nulls as equal, and
     * hashCode substitutes 43 for null.
     */
    private String smsCenterNum;


    /**
     * This map starts as null while extendData starts as an empty map. Callers can put into
     * extendData straight away but must null-check this one first.
     */
    private HashMap<String, Object> mDortaViaExtendMap = null;

    private HashMap<String, Object> extendData = new HashMap<>();

    /**
     * Returns the live map, not a copy. Entries added through it change what equals and hashCode
     * see for this object.
     */
    public HashMap<String, Object> getExtendData() {
        return extendData;
    }

    /**
     * Accepts null, which equals and hashCode tolerate, but getExtendData then returns null to
     * callers that write into it.
     */
    public void setExtendData(HashMap<String, Object> extendData) {
        this.extendData = extendData;
    }


    private int smsType = 0;


    /**
     * 时间戳
     */
    private long time = 0L;



    /**
     * 数组
     */
    private JSONArray simpleDataArray;

    /**
     * The callbacks are only stored and returned here and are never invoked by this class. They
     * still take part in equals, hashCode and toString.
     */
    private IBindMsgItemViewEvent bindTextCallback;
    private IBindMsgItemViewEvent bindCardCallback;
    private IBindMsgItemViewEvent bindUrlCallback;

    private IBindMsgItemViewEvent parseFeatureCallback;


    /**
     * Key = msgId, followed by the body without its last two characters when the body is longer than 10.
     */
    @Override
    public void createKey() {
        // Example: msgId "42" and body "Hello world!" (12 chars) give "42Hello worl", keeping the
        // first 10 chars. A body of 10 chars or fewer, or an empty body, leaves the key as just
        // msgId. A null msgId is appended by StringBuilder as the text "null".
        StringBuilder builder = new StringBuilder();
        builder.append(msgId);
        if (!TextUtils.isEmpty(msgBody)) {
            if (msgBody.length() > 10) {
                builder.append(msgBody.substring(0, msgBody.length() - 2));
            }
        }
        // Overwrites msgKey on every call, so run createKey again after changing msgId or msgBody.
        msgKey = builder.toString();
    }


    @Override
    public boolean equals(final Object o) {
        // Checks run from cheapest to field-by-field: same reference, then type, then canEqual
        // from the other side, then the superclass, then each field in declaration-independent
        // order starting with msgId.
        if (o == this) {
            return true;
        }
        if (!(o instanceof MessageData)) {
            return false;
        }
        final MessageData other = (MessageData) o;
        if (!other.canEqual((Object) this)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        final Object this$msgId = this.getMsgId();
        final Object other$msgId = other.getMsgId();
        // Each reference field uses this null-aware pattern: two nulls match, one null does not,
        // and otherwise the field's own equals decides. Primitive fields such as smsType, simIndex
        // and time are compared with !=.
        if (this$msgId == null) {
            if (other$msgId == null) {
                // ok
            } else {
                return false;
            }
        } else if (!this$msgId.equals(other$msgId)) {
            return false;
        }

        if (this.getSmsType() != other.getSmsType()) {
            return false;
        }
        final Object this$msgBody = this.getMsgBody();
        final Object other$msgBody = other.getMsgBody();
        if (this$msgBody == null) {
            if (other$msgBody == null) {
                // ok
            } else {
                return false;
            }
        } else if (!this$msgBody.equals(other$msgBody)) {
            return false;
        }

        final Object this$fullNumber = this.getNumber();
        final Object other$fullNumber = other.getNumber();
        if (this$fullNumber == null) {
            if (other$fullNumber == null) {
                // ok
            } else {
                return false;
            }
        } else if (!this$fullNumber.equals(other$fullNumber)) {
            return false;
        }

        if (this.getSimIndex() != other.getSimIndex()) {
            return false;
        }

        final Object this$smsCenterNum = this.getSmsCenterNum();
        final Object other$smsCenterNum = other.getSmsCenterNum();
        if (this$smsCenterNum == null) {
            if (other$smsCenterNum == null) {
                // ok
            } else {
                return false;
            }
        } else if (!this$smsCenterNum.equals(other$smsCenterNum)) {
            return false;
        }

        if (this.getTime() != other.getTime()) {
            return false;
        }

        final Object this$simpleDataArray = this.getSimpleDataArray();
        final Object other$simpleDataArray = other.getSimpleDataArray();
        if (this$simpleDataArray == null) {
            if (other$simpleDataArray == null) {
                // ok
            } else {
                return false;
            }
        } else if (!this$simpleDataArray.equals(other$simpleDataArray)) {
            return false;
        }

        final Object this$cardDataObject = this.getCardDataObject();
        final Object other$cardDataObject = other.getCardDataObject();
        if (this$cardDataObject == null) {
            if (other$cardDataObject == null) {
                // ok
            } else {
                return false;
            }
        } else if (!this$cardDataObject.equals(other$cardDataObject)) {
            return false;
        }

        final Object this$mDortaViaExtendMap = this.getMDortaViaExtendMap();
        final Object other$mDortaViaExtendMap = other.getMDortaViaExtendMap();
        if (this$mDortaViaExtendMap == null) {
            if (other$mDortaViaExtendMap == null) {
                // ok
            } else {
                return false;
            }
        } else if (!this$mDortaViaExtendMap.equals(other$mDortaViaExtendMap)) {
            return false;
        }

        final Object this$extendData = this.getExtendData();
        final Object other$extendData = other.getExtendData();
        if (this$extendData == null) {
            if (other$extendData == null) {
                // ok
            } else {
                return false;
            }
        } else if (!this$extendData.equals(other$extendData)) {
            return false;
        }

        // Callbacks are compared with their own equals. Two messages with identical text but
        // different listener objects are therefore not equal, unless the listener type defines
        // equality.
        final Object this$bindCardCallback = this.getBindCardCallback();
        final Object other$bindCardCallback = other.getBindCardCallback();
        if (this$bindCardCallback == null) {
            if (other$bindCardCallback == null) {
                // ok
            } else {
                return false;
            }
        } else if (!this$bindCardCallback.equals(other$bindCardCallback)) {
            return false;
        }

        final Object this$bindTextCallback = this.getBindTextCallback();
        final Object other$bindTextCallback = other.getBindTextCallback();
        if (this$bindTextCallback == null) {
            if (other$bindTextCallback == null) {
                // ok
            } else {
                return false;
            }
        } else if (!this$bindTextCallback.equals(other$bindTextCallback)) {
            return false;
        }

        final Object this$bindUrlCallback = this.getBindUrlCallback();
        final Object other$bindUrlCallback = other.getBindUrlCallback();
        if (this$bindUrlCallback == null) {
            if (other$bindUrlCallback == null) {
                // ok
            } else {
                return false;
            }
        } else if (!this$bindUrlCallback.equals(other$bindUrlCallback)) {
            return false;
        }


        final Object this$parseFeatureCallback = this.getParseFeatureCallback();
        final Object other$parseFeatureCallback = other.getParseFeatureCallback();
        if (this$parseFeatureCallback == null) {
            if (other$parseFeatureCallback == null) {
                // ok
            } else {
                return false;
            }
        } else if (!this$parseFeatureCallback.equals(other$parseFeatureCallback)) {
            return false;
        }

        return true;
    }


    /**
     * A subclass that adds fields can override this to accept only its own type. The canEqual call
     * in equals then stops a plain MessageData from equalling the subclass from either side.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof MessageData;
    }


    @Override
    public int hashCode() {
        // Each field folds in as result * 59 + fieldHash, with 43 standing in for a null
        // reference. Fields go in the same order equals compares them.
        final int PRIME = 59;
        int result = super.hashCode();
        final Object $msgId = this.getMsgId();
        result = result * PRIME + ($msgId == null ? 43 : $msgId.hashCode());
        result = result * PRIME + this.getSmsType();
        final Object $msgBody = this.getMsgBody();
        result = result * PRIME + ($msgBody == null ? 43 : $msgBody.hashCode());
        final Object $fullNumber = this.getNumber();
        result = result * PRIME + ($fullNumber == null ? 43 : $fullNumber.hashCode());
        result = result * PRIME + this.getSimIndex();

        final Object $smsCenterNum = this.getSmsCenterNum();
        result = result * PRIME + ($smsCenterNum == null ? 43 : $smsCenterNum.hashCode());

        final long $time = this.getTime();
        // A long is folded to an int by XOR-ing its high and low 32 bits. For example, time
        // 0x1_00000002 gives 0x2 ^ 0x1 = 3.
        result = result * PRIME + (int) ($time ^ ($time >>> 32));

        final Object $simpleDataArray = this.getSimpleDataArray();
        result = result * PRIME + ($simpleDataArray == null ? 43 : $simpleDataArray.hashCode());

        final Object $cardDataObject = this.getCardDataObject();
        result = result * PRIME + ($cardDataObject == null ? 43 : $cardDataObject.hashCode());

        final Object $mDortaViaExtendMap = this.getMDortaViaExtendMap();
        result = result * PRIME + ($mDortaViaExtendMap == null ? 43 : $mDortaViaExtendMap.hashCode());

        final Object $extendData = this.getExtendData();
        result = result * PRIME + ($extendData == null ? 43 : $extendData.hashCode());


        final Object $bindCardCallback = this.getBindCardCallback();
        result = result * PRIME + ($bindCardCallback == null ? 43 : $bindCardCallback.hashCode());


        final Object $bindTextCallback = this.getBindTextCallback();
        result = result * PRIME + ($bindTextCallback == null ? 43 : $bindTextCallback.hashCode());

        final Object $bindUrlCallback = this.getBindUrlCallback();
        result = result * PRIME + ($bindUrlCallback == null ? 43 : $bindUrlCallback.hashCode());

        final Object $parseFeatureCallback = this.getParseFeatureCallback();
        result = result * PRIME + ($parseFeatureCallback == null ? 43 : $parseFeatureCallback.hashCode());
        return result;
    }


    public IBindMsgItemViewEvent getBindCardCallback() {
        return bindCardCallback;
    }

    public IBindMsgItemViewEvent getBindTextCallback() {
        return bindTextCallback;
    }

    public IBindMsgItemViewEvent getBindUrlCallback() {
        return bindUrlCallback;
    }

    public JSONObject getCardDataObject() {
        return cardDataObject;
    }

    public HashMap<String, Object> getMDortaViaExtendMap() {
        return mDortaViaExtendMap;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public String getMsgId() {
        return msgId;
    }


    public String getNumber() {
        return number;
    }

    public IBindMsgItemViewEvent getParseFeatureCallback() {
        return parseFeatureCallback;
    }

    public int getSimIndex() {
        return simIndex;
    }

    public JSONArray getSimpleDataArray() {
        return simpleDataArray;
    }

    public String getSmsCenterNum() {
        return smsCenterNum;
    }

    public int getSmsType() {
        return smsType;
    }

    public long getTime() {
        return time;
    }



    public void setBindCardCallback(IBindMsgItemViewEvent bindCardCallback) {
        this.bindCardCallback = bindCardCallback;
    }

    public void setBindTextCallback(IBindMsgItemViewEvent bindTextCallback) {
        this.bindTextCallback = bindTextCallback;
    }

    public void setBindUrlCallback(IBindMsgItemViewEvent bindUrlCallback) {
        this.bindUrlCallback = bindUrlCallback;
    }

    public void setCardDataObject(JSONObject cardDataObject) {
        this.cardDataObject = cardDataObject;
    }

    public void setMDortaViaExtendMap(HashMap<String, Object> mDortaViaExtendMap) {
        this.mDortaViaExtendMap = mDortaViaExtendMap;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setParseFeatureCallback(IBindMsgItemViewEvent parseFeatureCallback) {
        this.parseFeatureCallback = parseFeatureCallback;
    }

    public void setSimIndex(int simIndex) {
        this.simIndex = simIndex;
    }

    public void setSimpleDataArray(JSONArray simpleDataArray) {
        this.simpleDataArray = simpleDataArray;
    }

    public void setSmsCenterNum(String smsCenterNum) {
        this.smsCenterNum = smsCenterNum;
    }

    public void setSmsType(int smsType) {
        this.smsType = smsType;
    }

    public void setTime(long time) {
        this.time = time;
    }


    @Override
    public JSONObject toJSONObject() {
        // The JSON carries only msgKey and stateCode, the state code starting at 999 from MsgData
        // unless changed. Any JSONException makes the method return null instead of a partial
        // object, so callers must handle null.
        JSONObject mJSONObject = null;
        try {
            mJSONObject = new JSONObject();
            mJSONObject.put(KEY_MSG_KEY, msgKey);
            mJSONObject.put(KEY_STATE, stateCode);
        } catch (JSONException e) {
            return null;
        }
        return mJSONObject;
    }

    @Override
    public String toString() {
        // Prints every field except the inherited msgKey and stateCode. The JSON fields print
        // through their own toString.
        return "MessageData(" +
                "msgId=" + this.getMsgId() +
                ", smsType=" + this.getSmsType() +
                ", msgBody=" + this.getMsgBody() +
                ", number=" + this.getNumber() +
                ", simIndex=" + this.getSimIndex() +
                ", smsCenterNum=" + this.getSmsCenterNum() +
                ", time=" + this.getTime() +
                ", simpleDataArray=" + this.getSimpleDataArray() +
                ", cardDataObject=" + this.getCardDataObject() +
                ", mDortaViaExtendMap=" + this.getMDortaViaExtendMap() +
                ", extendData=" + this.getExtendData() +
                ", bindCardCallback=" + this.getBindCardCallback() +
                ", bindTextCallback=" + this.getBindTextCallback() +
                ", bindUrlCallback=" + this.getBindUrlCallback() +
                ", parseFeatureCallback=" + this.getParseFeatureCallback() +
                ")";
    }


}
