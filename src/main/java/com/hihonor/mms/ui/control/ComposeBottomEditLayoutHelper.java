/*
 * Hands layout values to an HwComposeBottomEditView through its setters, with each method checking
 * the target's type first, so callers can pass any View and anything else, null included, is
 * ignored.
 */
package com.hihonor.mms.ui.control;

import android.view.View;

import com.hihonor.mms.ui.HwComposeBottomEditView;

/**
 * Keeps no state, so one instance can serve many views and calls in any order.
 */
public class ComposeBottomEditLayoutHelper {
    public void applyComposeLayoutGroup(View target, View value) {
        // instanceof is false for null, so a null target returns quietly instead of throwing.
        if (target instanceof HwComposeBottomEditView) {
            HwComposeBottomEditView typed = (HwComposeBottomEditView) target;
            typed.setComposeLayoutGroup(value);
        }
    }

    public void applyActionBarActualHeight(View target, int value) {
        if (target instanceof HwComposeBottomEditView) {
            HwComposeBottomEditView typed = (HwComposeBottomEditView) target;
            typed.setActionBarActualHeight(value);
        }
    }

    /**
     * No range check happens here, so a zero or negative height reaches the view unchanged.
     */
    public void applySoftKeyboardHeight(View target, int value) {
        if (target instanceof HwComposeBottomEditView) {
            HwComposeBottomEditView typed = (HwComposeBottomEditView) target;
            typed.setmSoftKeyboardHeight(value);
        }
    }

    public void applyActionBarHeight(View target, int value) {
        if (target instanceof HwComposeBottomEditView) {
            HwComposeBottomEditView typed = (HwComposeBottomEditView) target;
            typed.setActionBarHeight(value);
        }
    }

    public void applyMinEditLayoutHeight(View target, int value) {
        if (target instanceof HwComposeBottomEditView) {
            HwComposeBottomEditView typed = (HwComposeBottomEditView) target;
            typed.setmMinEditLayoutHeight(value);
        }
    }

    public void applyAttachmentDraftViewHeight(View target, int value) {
        if (target instanceof HwComposeBottomEditView) {
            HwComposeBottomEditView typed = (HwComposeBottomEditView) target;
            typed.setmAttachmentDraftViewHeight(value);
        }
    }

    /**
     * The mode arrives as an int and is passed on exactly as received.
     */
    public void applyInMultiWindowMode(View target, int value) {
        if (target instanceof HwComposeBottomEditView) {
            HwComposeBottomEditView typed = (HwComposeBottomEditView) target;
            typed.setInMultiWindowMode(value);
        }
    }

    /**
     * A wrong view type does nothing rather than raising ClassCastException.
     */
    public void applyBottomGroupHeight(View target, int value) {
        if (target instanceof HwComposeBottomEditView) {
            HwComposeBottomEditView typed = (HwComposeBottomEditView) target;
            typed.setBottomGroupHeight(value);
        }
    }
}
