/*
 * Builds new model objects from existing ones by passing each getter's value to the matching
 * setter. Callback fields get special handling: one is set only when it is one of the Hw event
 * wrappers, and then only its getRealEvent result goes on the new object.
 */
package com.dortavia.proxy.hw;

import com.hihonor.linker.entry.model.ComInfoData;
import com.hihonor.linker.entry.model.IpMsgData;
import com.hihonor.linker.entry.model.MessageData;
import com.hihonor.linker.entry.api.IBindComInfoEvent;
import com.hihonor.linker.entry.api.IBindMsgItemViewEvent;

public class ModelProxy {
    /**
     * Each of the four callbacks is set only if it is an HwBindMsgItemViewEvent. Any other
     * callback, including null, is left unset, so the result keeps MessageData's default for that
     * field. data must be non-null.
     */
    public static MessageData hwMessageData2Honor(com.hihonor.linker.entry.model.MessageData data) {
        MessageData result = new MessageData();
        IBindMsgItemViewEvent bindCardCallback = data.getBindCardCallback();
        if (bindCardCallback instanceof HwBindMsgItemViewEvent) {
            result.setBindCardCallback(((HwBindMsgItemViewEvent) bindCardCallback).getRealEvent());
        }
        IBindMsgItemViewEvent bindTextCallback = data.getBindTextCallback();
        if (bindTextCallback instanceof HwBindMsgItemViewEvent) {
            result.setBindTextCallback(((HwBindMsgItemViewEvent) bindTextCallback).getRealEvent());
        }
        IBindMsgItemViewEvent bindUrlCallback = data.getBindUrlCallback();
        if (bindUrlCallback instanceof  HwBindMsgItemViewEvent) {
            result.setBindUrlCallback(((HwBindMsgItemViewEvent) bindUrlCallback).getRealEvent());
        }
        IBindMsgItemViewEvent parseFeatureCallback = data.getParseFeatureCallback();
        if (parseFeatureCallback instanceof HwBindMsgItemViewEvent) {
             result.setParseFeatureCallback(((HwBindMsgItemViewEvent) parseFeatureCallback).getRealEvent());
        }
        // The eleven plain fields are carried over by getter and setter, with no conversion.
        result.setMsgId(data.getMsgId());
        result.setMsgBody(data.getMsgBody());
        result.setNumber(data.getNumber());
        result.setExtendData(data.getExtendData());
        result.setMDortaViaExtendMap(data.getMDortaViaExtendMap());
        result.setSimIndex(data.getSimIndex());
        result.setCardDataObject(data.getCardDataObject());
        result.setSmsCenterNum(data.getSmsCenterNum());
        result.setSimpleDataArray(data.getSimpleDataArray());
        result.setSmsType(data.getSmsType());
        result.setTime(data.getTime());
        return result;
    }


    /**
     * The phone number goes through the ComInfoData constructor, not a setter; the remaining
     * fields are then set one by one.
     */
    public static ComInfoData hwComInfoData2Honor(com.hihonor.linker.entry.model.ComInfoData data) {
        ComInfoData result = new ComInfoData(data.getPhoneNumber());
        result.setComName(data.getComName());
        result.setA2P(data.isA2P());
        result.setClassifyCode(data.getClassifyCode());
        result.setLogo(data.getLogo());
        result.setPurpose(data.getPurpose());
        result.setLogoView(data.getLogoView());
        result.setPublicInfo(data.getPublicInfo());
        result.setLogoName(data.getLogoName());
        result.setSubTitle(data.getSubTitle());
        result.setVip(data.isVip());
        result.setNameView(data.getNameView());
        result.setPurposeView(data.getPurposeView());
        // Only an HwBindComInfoEvent gives its real event to the result; any other callback is
        // left unset.
        IBindComInfoEvent comInfoCallback = data.getComInfoCallback();
        if (comInfoCallback instanceof HwBindComInfoEvent) {
            result.setComInfoCallback(((HwBindComInfoEvent) comInfoCallback).getRealEvent());
        }
        return result;
    }

    /**
     * Copies seven plain fields and nothing else, because IpMsgData carries no callbacks here.
     */
    public static IpMsgData hwImpMsgData2Honor(com.hihonor.linker.entry.model.IpMsgData data) {
        IpMsgData result = new IpMsgData();
        result.setAddress(data.getAddress());
        result.setContent(data.getContent());
        result.setMsgBody(data.getMsgBody());
        result.setProtocol(data.getProtocol());
        result.setReceiveTime(data.getReceiveTime());
        result.setSendTime(data.getSendTime());
        result.setSubId(data.getSubId());
        return result;
    }

}
