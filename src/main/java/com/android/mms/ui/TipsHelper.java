package com.android.mms.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * A tip card over the conversation list: a title, a summary and two buttons in a view that the
 * tips share. Tips are chained: when one does not apply, the next one is tried. The texts and
 * click actions come from the tip itself (a subclass).
 */
public class TipsHelper {
    /** The type of the tip the shared card shows now. */
    private static int sShowingType = -1;

    protected final Context context;

    /** The card of the tips. */
    protected final View tipsView;

    /** The card of the tips (the same view, under the name some tips use). */
    protected final View view;

    protected final TextView titleView;

    protected final TextView summaryView;

    protected final TextView positiveView;

    protected final TextView negativeView;

    /** The line with the link to the privacy statement or agreement, if the tip has one. */
    protected TextView agreementView;

    private TipsHelper nextTips;

    private TipsVisibleListener visibleListener;

    /** Told when a tip card shows or hides. */
    public interface TipsVisibleListener {
        void onVisibilityChanged(int visibility);
    }

    public TipsHelper(Context context, View tipsView, TextView titleView, TextView summaryView,
            TextView positiveView, TextView negativeView) {
        this.context = context;
        this.tipsView = tipsView;
        this.view = tipsView;
        this.titleView = titleView;
        this.summaryView = summaryView;
        this.positiveView = positiveView;
        this.negativeView = negativeView;
    }

    public void setNextTips(TipsHelper next) {
        nextTips = next;
    }

    public void setPrivacyView(TextView privacyView) {
        agreementView = privacyView;
    }

    public void setOnTipsViewVisibleChangeListener(TipsVisibleListener listener) {
        visibleListener = listener;
    }

    // ------------------------------------------------------------ what the tip says

    public int getTipType() {
        return 0;
    }

    public int getLayoutType() {
        return getTipType();
    }

    public CharSequence getTitle() {
        return getTitleText();
    }

    public CharSequence getTitleText() {
        return "";
    }

    public CharSequence getSummary() {
        return getSummaryText();
    }

    public CharSequence getSummaryText() {
        return "";
    }

    public String getPositiveText() {
        return getPrimaryButtonText();
    }

    public String getPrimaryButtonText() {
        return getPositiveButtonText();
    }

    public String getPositiveButtonText() {
        return "";
    }

    public String getNegativeText() {
        return getSecondaryButtonText();
    }

    public String getSecondaryButtonText() {
        return getNegativeButtonText();
    }

    public String getNegativeButtonText() {
        return "";
    }

    public View.OnClickListener getPositiveListener() {
        return getPrimaryButtonListener();
    }

    public View.OnClickListener getPrimaryButtonListener() {
        return getPositiveClickListener();
    }

    public View.OnClickListener getPositiveClickListener() {
        return v -> hideTips();
    }

    public View.OnClickListener getNegativeListener() {
        return getSecondaryButtonListener();
    }

    public View.OnClickListener getSecondaryButtonListener() {
        return getNegativeClickListener();
    }

    public View.OnClickListener getNegativeClickListener() {
        return v -> hideTips();
    }

    // ------------------------------------------------------------ showing

    /** Starts the chain at this tip: it shows when it applies, else the next one is tried. */
    public void showTips() {
        sShowingType = getTipType();
        checkAndShow();
    }

    /** Shows this tip; a tip that applies only sometimes checks first and calls showNextTips. */
    public void checkAndShow() {
        displayTips();
    }

    /** This tip does not apply: the next one of the chain is tried, or the card hides. */
    public void showNextTips() {
        if (nextTips == null) {
            hideTips();
            return;
        }
        sShowingType = nextTips.getTipType();
        nextTips.checkAndShow();
    }

    /** Fills the card with this tip and shows it. */
    protected void displayTips() {
        if (tipsView == null) {
            return;
        }
        sShowingType = getTipType();
        refresh();
        if (positiveView != null) {
            positiveView.setText(getPositiveText());
            positiveView.setOnClickListener(getPositiveListener());
        }
        if (negativeView != null) {
            negativeView.setText(getNegativeText());
            negativeView.setOnClickListener(getNegativeListener());
        }
        setTipsVisibility(View.VISIBLE);
    }

    /** Sets the title and summary of the card again. */
    public void refresh() {
        if (titleView != null) {
            titleView.setText(getTitle());
        }
        if (summaryView != null) {
            summaryView.setText(getSummary());
        }
    }

    public void hideTips() {
        setTipsVisibility(View.GONE);
    }

    public void setTipsVisibility(int visibility) {
        if (tipsView == null) {
            return;
        }
        if (tipsView.getVisibility() != visibility) {
            tipsView.setVisibility(visibility);
            if (visibleListener != null) {
                visibleListener.onVisibilityChanged(visibility);
            }
        }
    }

    public boolean isTipsShowing() {
        return tipsView != null && tipsView.getVisibility() == View.VISIBLE && sShowingType == getTipType();
    }

    /** The type of the tip that the card shows now. */
    public int getShowingLayoutType() {
        return sShowingType;
    }

    public int getCurrentTipType() {
        return sShowingType;
    }
}
