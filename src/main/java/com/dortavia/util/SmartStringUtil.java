/*
 * Most methods return a resource id for the caller to resolve, choosing the new or the older
 * wording by EnvUtils.sIsLinkerMergeStyle. getA2pServiceText and getString resolve the text
 * themselves and return "" when no usable context is given. The flags are read on every call, so
 * the results follow their current values.
 */
package com.dortavia.util;

import android.content.Context;

import com.hihonor.mms.R;
import com.dortavia.hwcontroller.DortaViaUtilControl;

/**
 * Chooses string resource ids from the EnvUtils flags and DortaViaSwitcher branding.
 */
public class SmartStringUtil {
    private SmartStringUtil() {
    }

    public static int getA2pHomePageTextId() {
        return EnvUtils.sIsLinkerMergeStyle ? R.string.a2p_service_num_homepage_new
                : R.string.a2p_service_num_homepage;
    }

    public static int getA2pPrivacyTextId() {
        return EnvUtils.sIsLinkerMergeStyle ? R.string.a2p_agreement_text_new_no_brand
                : R.string.a2p_agreement_text_no_brand;
    }

    /**
     * The reject text is chosen when DortaViaUtilControl.isShowRejectIpMsg(address) is true;
     * otherwise the receive text is chosen.
     */
    public static int getA2pRejectOrReceiveIpMsgId(String address) {
        return DortaViaUtilControl.isShowRejectIpMsg(address) ? R.string.reject_ip_msg : R.string.receive_ip_msg;
    }

    public static int getA2pServiceNumberMsgId() {
        return EnvUtils.sIsLinkerMergeStyle ? R.string.a2p_service_number_msg_new : R.string.a2p_service_number_msg;
    }

    /**
     * Chooses the agreement text in this order. Without merge style it uses the older no-brand
     * text. With merge style but without the added-service feature it uses the new no-brand text.
     * With both, it uses the branded added-service text when DortaViaSwitcher.isHihonorDortaVia()
     * is true, and the generic one otherwise.
     */
    public static String getA2pServiceText(Context context) {
        if (context == null || context.getResources() == null) {
            return "";
        }

        if (!EnvUtils.sIsLinkerMergeStyle) {
            return context.getResources().getString(R.string.a2p_agreement_text_no_brand);
        }

        if (!EnvUtils.sIsAddedServiceFeature) {
            return context.getResources().getString(R.string.a2p_agreement_text_new_no_brand);
        }

        if (DortaViaSwitcher.isHihonorDortaVia()) {
            return context.getResources().getString(R.string.honor_a2p_agreement_added_service_adult);
        }
        return context.getResources().getString(R.string.a2p_agreement_added_service_adult);
    }

    public static int getA2pTipsSummaryId() {
        return DortaViaSwitcher.isHihonorDortaVia() ? R.string.honor_enbale_a2p_enhance_function_tips_summary
                : R.string.enbale_a2p_enhance_function_tips_summary;
    }

    public static int getA2pTipsTitleId() {
        return EnvUtils.sIsLinkerMergeStyle ? R.string.enable_a2p_enhance_function_tips_new
                : R.string.enable_a2p_enhance_function_tips_no_brand;
    }

    public static int getA2pComplaintTextId() {
        return R.string.duoqu_feedback;
    }

    /**
     * Always returns the older service-number message id, ignoring the merge-style flag that
     * getA2pServiceNumberMsgId checks.
     */
    public static int getA2pServiceNumberMsgIdByIpMsg() {
        return R.string.a2p_service_number_msg;
    }

    /**
     * An id of 0 is treated as no resource and returns "" rather than making
     * getResources().getString throw.
     */
    public static String getString(Context context, int id) {
        if (id == 0 || context == null) {
            return "";
        }

        return context.getResources().getString(id);
    }
}
