package com.hihonor.mms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The message editor's layout at the bottom of the compose page. It grows with the text, but not
 * beyond the room the page leaves it: the compose group's height less the action bar, the soft
 * keyboard (or the panel shown instead of it) and the attachment draft, and never below its
 * minimum height.
 */
public class HwComposeBottomEditView extends LinearLayout {
    private View composeLayoutGroup;
    private int actionBarHeight;
    private int actionBarActualHeight;
    private int softKeyboardHeight;
    private int minEditLayoutHeight;
    private int attachmentDraftViewHeight;
    private int panelHeight;
    private int bottomGroupHeight;

    public HwComposeBottomEditView(Context context) {
        super(context);
    }

    public HwComposeBottomEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwComposeBottomEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setComposeLayoutGroup(View composeLayoutGroup) {
        this.composeLayoutGroup = composeLayoutGroup;
    }

    public void setActionBarHeight(int actionBarHeight) {
        this.actionBarHeight = actionBarHeight;
    }

    public void setActionBarActualHeight(int actionBarActualHeight) {
        this.actionBarActualHeight = actionBarActualHeight;
    }

    public void setmSoftKeyboardHeight(int softKeyboardHeight) {
        this.softKeyboardHeight = softKeyboardHeight;
    }

    public void setmMinEditLayoutHeight(int minEditLayoutHeight) {
        this.minEditLayoutHeight = minEditLayoutHeight;
    }

    public void setmAttachmentDraftViewHeight(int attachmentDraftViewHeight) {
        this.attachmentDraftViewHeight = attachmentDraftViewHeight;
    }

    /**
     * The height of the panel (smileys, attachments) shown in place of the keyboard.
     */
    public void setInMultiWindowMode(int panelHeight) {
        this.panelHeight = panelHeight;
    }

    /**
     * The height of the whole bottom group, this layout included.
     */
    public void setBottomGroupHeight(int bottomGroupHeight) {
        this.bottomGroupHeight = bottomGroupHeight;
    }

    /**
     * The most height the editor may take, or 0 while the page has not been laid out.
     */
    int getMaxEditHeight() {
        int groupHeight = composeLayoutGroup == null ? 0 : composeLayoutGroup.getHeight();
        if (groupHeight <= 0) {
            return 0;
        }
        int covered = Math.max(softKeyboardHeight, panelHeight);
        int siblings = Math.max(0, bottomGroupHeight - getHeight());
        int room = groupHeight - Math.max(actionBarHeight, actionBarActualHeight) - covered
                - attachmentDraftViewHeight - siblings;
        return Math.max(minEditLayoutHeight, room);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = getMaxEditHeight();
        if (maxHeight > 0) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int size = MeasureSpec.getSize(heightMeasureSpec);
            heightMeasureSpec = mode == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(Math.min(size, maxHeight), mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
