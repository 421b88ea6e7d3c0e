package com.dortavia.util;

import com.hihonor.mms.ui.BaseSelectionMenu;
import com.dortavia.hwcontroller.DortaViaUtilControl;

public class DortaViaMenuItemUtils {
    private DortaViaMenuItemUtils() {
    }

    /**
     * Adds up to three overflow entries, each only when DortaViaUtilControl allows that item index
     * for the sender. A null menu returns without adding anything.
     */
    public static void updateMenuItemAccordingToMenuType(BaseSelectionMenu baseSelectionMenu, String originatingAddress) {
        if (baseSelectionMenu == null) {return;}
        if (DortaViaUtilControl.isShowMenuItem(0, originatingAddress)) {
            baseSelectionMenu.addOverflowMenu(278925430, SmartStringUtil.getA2pHomePageTextId());
        }
        if (DortaViaUtilControl.isShowMenuItem(1, originatingAddress)) {
            baseSelectionMenu.addOverflowMenu(278925431, SmartStringUtil.getA2pComplaintTextId());
        }
        if (DortaViaUtilControl.isShowMenuItem(2, originatingAddress)) {
            baseSelectionMenu.addOverflowMenu(278925432, SmartStringUtil.getA2pRejectOrReceiveIpMsgId(originatingAddress));
        }
    }
}
