/*
 * Default hooks for the rich message editor that leave every behaviour unchanged: void methods do
 * nothing, the slide-count and slideshow methods return the value they were given, and the
 * rendering-slide query reports false. HwCustRichMessageEditorImpl overrides these to act on
 * configuration flags.
 */
package com.android.mms.ui;

import android.content.Context;
import android.text.InputFilter;
import android.widget.LinearLayout;

import com.android.mms.data.SlideshowModel;
import com.hihonor.mms.ui.EditTextWithSmiley;

import model.ConversationEntry;
import model.Slideshow;

public class HwCustRichMessageEditor {
    public void createSlideShowModel(int position, RichMessageEditor richMessageEditor,
                                     SlideshowModel model) {
    }

    public void removeSlide(Context context, ConversationEntry entry, int type) {
    }

    public void setCreateNewSlide(boolean isCreateNewSlide) {
    }

    public Slideshow removeEmptysSlideShowModel(Slideshow slideshow,
                                                RichMessageEditor richMessageEditor) {
        return slideshow;
    }

    public int createNewSlideForVcardVcalendar(int size, int media,
                                               RichMessageEditor richMessageEditor) {
        return size;
    }

    public void removeSlideShowModel(ConversationEntry entry, SlideshowModel model,
                                     RichMessageEditor richMessageEditor) {
    }

    public void hideEditorForVcardAndVcalendar(ConversationEntry entry, HwSlidePage page) {
    }

    public void hideSlidePageNumber(LinearLayout layout) {
    }

    /**
     * Always false here; the subclass reads the configuration flag instead.
     */
    public boolean getSupportMmsRenderingSlide() {
        return false;
    }

    /**
     * Returning the given filter keeps the editor's existing input limit unless a subclass
     * substitutes another.
     */
    public InputFilter createInputFilter(EditTextWithSmiley editTextWithSmiley,
                                         InputFilter filter) {
        return filter;
    }
}
