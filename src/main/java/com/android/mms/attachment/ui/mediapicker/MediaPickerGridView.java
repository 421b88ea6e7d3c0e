/*
 * GridView subclass that only forwards the context-and-attributes constructor used for layout
 * inflation.
 */
package com.android.mms.attachment.ui.mediapicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MediaPickerGridView extends GridView {
    public MediaPickerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
