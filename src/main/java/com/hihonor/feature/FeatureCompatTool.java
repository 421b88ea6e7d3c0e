/*
 * Adapts the message app's own helpers to RCS SDK interfaces. Nested classes implement the
 * callback, delayed-send and dispatch-send interfaces by forwarding each call straight to a static
 * helper or a singleton. A static converter turns a list of PeerInformation into GroupMember
 * objects. The class holds no state besides one constant, and its private constructor keeps it
 * from being instantiated.
 */
package com.hihonor.feature;

import android.content.Context;
import android.net.Uri;

import app.rcs.api.DelaySendManager;
import app.rcs.api.DispatchSendManager;
import app.rcs.api.GroupMember;
import app.rcs.api.RcsToolCallback;

import com.android.mms.AfwHelper;
import com.android.mms.ui.ImageRotation;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.util.VcardMessageHelper;
import com.android.rcs.ui.RcsSettingsHelper;
import com.hihonor.mms.util.CursorHelper;
import com.hihonor.mms.util.DelayMessageManager;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.rcs.commonInterface.metadata.PeerInformation;

import java.util.ArrayList;
import java.util.List;

public class FeatureCompatTool
{
    /**
     * Only the starting capacity of the converted member list; ArrayList grows past it when more
     * than ten peers arrive, so it limits nothing.
     */
    private static final int DEFAULT_CAPACITY = 10;

    /**
     * Private so the class acts only as a holder for the nested adapters and the static converter.
     */
    private FeatureCompatTool() {
    }

    /**
     * Forwards RCS tool callbacks to the message app's helpers.
     */
    public static class RcsToolImpl implements RcsToolCallback {
        /**
         * Each override below passes its arguments unchanged to the matching static helper and
         * returns that helper's result as is, so behaviour on null or unmatched input is whatever
         * the helper does.
         */
        @Override
        public void startRcsSettingsPreferenceActivity(Context context) {
            RcsSettingsHelper.startRcsSettingsPreferenceActivity(context);
        }

        @Override
        public boolean isAfwEnable() {
            return AfwHelper.isAfwEnable();
        }

        @Override
        public int getAfwModeSub() {
            return AfwHelper.getAfwModeSub();
        }

        @Override
        public String replaceNumberFromDatabase(String number, Context context) {
            return HwMessageUtils.replaceNumberFromDatabase(number, context);
        }

        @Override
        public boolean isNumbersMatched(String number1, String number2) {
            return CursorHelper.isNumbersMatched(number1, number2);
        }

        @Override
        public String filterVcardNumbers(String number) {
            return VcardMessageHelper.filterVcardNumbers(number);
        }

        @Override
        public int getOrientation(Context context, Uri uri) {
            return ImageRotation.getOrientation(context, uri);
        }

        @Override
        public String getLocationWebLink(Context context) {
            return LayoutUtils.getLocationWebLink(context);
        }
    }

    /**
     * Hands each delayed message to the DelayMessageManager singleton, passing thread id, address
     * and plain-text flag through untouched.
     */
    public static class RcsSdkDelaySendManager implements DelaySendManager {
        @Override
        public void addDelayMsg(long rcsThreadId, String address, boolean isPlain) {
            DelayMessageManager.getInstance().addDelayMsg(rcsThreadId, address, isPlain);
        }
    }


    /**
     * The app's own class has the same simple name as the DispatchSendManager interface
     * implemented here, so the call below must use its fully qualified name to reach the app class
     * instead of the interface.
     */
    public static class RcsSdkDispatchSendManager implements DispatchSendManager {
        @Override
        public boolean onDispatchPreSendImMessage(String numbers, String body) {
            return com.hihonor.mms.util.DispatchSendManager.getInstance().onDispatchPreSendImMessage(numbers, body);
        }
    }

    /**
     * Fields are set only in the constructor and only read by the getters, giving a GroupMember
     * view of a peer's name and number without keeping the PeerInformation.
     */
    private static class FeaturePeerInformation implements GroupMember {
        private String name;
        private String number;

        FeaturePeerInformation(String name, String number) {
            this.name = name;
            this.number = number;
        }

        @Override
        public String getNumber() {
            return number;
        }

        @Override
        public String getName() {
            return name;
        }
    }


    /**
     * Converts peer information to group members, skipping null entries.
     */
    public static List<GroupMember> getPeerInfomationLists(List<PeerInformation> information) {
        // A null input yields null rather than an empty list, so callers must check for null; an
        // empty input yields an empty list.
        if (information == null) {
            return null;
        }
        List peerList = new ArrayList<GroupMember>(DEFAULT_CAPACITY);
        GroupMember featurePeerInformation = null;
        // Example: entries [peerA, null, peerB] give a two-element list in the same order, the
        // null entry skipped.
        for (PeerInformation peerInfo : information) {
            if (peerInfo == null) {
                continue;
            }
            featurePeerInformation = new FeaturePeerInformation(peerInfo.getName(), peerInfo.getNumber());
            peerList.add(featurePeerInformation);
        }
        return peerList;
    }
}
