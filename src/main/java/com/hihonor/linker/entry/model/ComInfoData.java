/*
 * Holds a company's details for one phone number, which also becomes the message key once
 * createKey runs; Lombok supplies accessors and an equality check that includes the parent's
 * fields. The number is fixed at construction, and toJSONObject writes only the number, key and
 * state, leaving out name, purpose and logo.
 */
package com.hihonor.linker.entry.model;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.hihonor.linker.entry.api.IBindComInfoEvent;

import java.lang.ref.WeakReference;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Setter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业数据实体类
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ComInfoData extends MsgData {
    private static final String KEY_NUMBER = "key_number";

    /**
     * 企业电话号码（消息主键）
     */
    @Setter(AccessLevel.NONE)
    private String phoneNumber;

    /**
     * 行业代码
     */
    private String classifyCode;

    /**
     * 企业名称
     */
    private String comName;

    /**
     * logo图片名称
     */
    private String logoName;

    /**
     * 用途描述
     */
    private String purpose;

    private Drawable logo;

    /**
     * 是否为VIP
     */
    private boolean isVip;

    /**
     * 是否为A2P
     */
    private boolean isA2P = false;

    private String subTitle;

    private JSONObject publicInfo;

    private IBindComInfoEvent comInfoCallback;

    /**
     * Weak references let the bound views be garbage collected without this entry keeping them
     * alive.
     */
    private WeakReference<TextView> nameView;

    private WeakReference<View> logoView;

    private WeakReference<TextView> purposeView;

    /**
     * This is the only way to set phoneNumber, since Lombok generates no setter for it.
     */
    public ComInfoData(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void createKey() {
        // toJSONObject writes msgKey, so call this first for the key to match the number.
        msgKey = phoneNumber;
    }

    @Override
    public String toString() {
        return "phoneNumber:" + phoneNumber
            + ",comName:" + comName
            + ",purpose:" + purpose
            + ",logoName:" + logoName;
    }

    /**
     * 将消息信息数据转为jsonObject对象
     *
     * @return JSONObject
     */
    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_NUMBER, phoneNumber);
            jsonObject.put("key_msg_key", msgKey);
            jsonObject.put("key_state", stateCode);
            return jsonObject;
        } catch (JSONException e) {
            // Callers get null instead of a partial object when any put fails.
            return null;
        }
    }
}
