/*
 * A text view for common-phrase list items that sets equal top and bottom padding based on how
 * many lines the text wraps to, with separate sizes for one, two, and three or more lines. Every
 * constructor reads the four pixel sizes from dimension resources, and onDraw checks the current
 * padding against them after each draw.
 */
package com.hihonor.mms.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.hihonor.mms.R;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

public class CommonPharseTextView extends HwTextView {

    private int singleLinePaddingTop; //单行间距

    private int doubleLinePaddingTop; //两行间距

    private int atLeastThreeLinePaddingTop; //三行或以上间距

    private int commonPhrasePaddingEnd; //列表项末端间距

    public CommonPharseTextView(Context context) {
        super(context);
        initPaddings();
    }

    public CommonPharseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaddings();
    }

    public CommonPharseTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaddings();
    }

    private void initPaddings() {
        Resources res = getContext().getResources();
        singleLinePaddingTop = res.getDimensionPixelSize(R.dimen.single_line_paddingtop);
        doubleLinePaddingTop = res.getDimensionPixelSize(R.dimen.double_line_paddingtop);
        atLeastThreeLinePaddingTop = res.getDimensionPixelSize(R.dimen.at_least_three_line_paddingtop);
        commonPhrasePaddingEnd = res.getDimensionPixelSize(R.dimen.common_phrase_list_item_paddingEnd);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line count comes from the text layout, so it is read after drawing; when it is zero
        // or less, the padding is left unchanged.
        int lineCount = getLineCount();
        if (lineCount <= 0) {
            return;
        }
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        switch (lineCount) {
            case 1:
                // Padding is set only when it differs, because setPaddingRelative causes another
                // layout and draw, and without this check each draw would trigger the next; the
                // start padding is always zero.
                if (paddingTop != singleLinePaddingTop || paddingBottom != singleLinePaddingTop) {
                    setPaddingRelative(0, singleLinePaddingTop, commonPhrasePaddingEnd, singleLinePaddingTop);
                }
                break;
            case 2:
                if (paddingTop != doubleLinePaddingTop || paddingBottom != doubleLinePaddingTop) {
                    setPaddingRelative(0, doubleLinePaddingTop, commonPhrasePaddingEnd, doubleLinePaddingTop);
                }
                break;
            // Any count of three or more, such as 5, falls here and uses the same padding.
            default:
                if (paddingTop != atLeastThreeLinePaddingTop || paddingBottom != atLeastThreeLinePaddingTop) {
                    setPaddingRelative(0, atLeastThreeLinePaddingTop, commonPhrasePaddingEnd, atLeastThreeLinePaddingTop);
                }
                break;
        }
    }
}
