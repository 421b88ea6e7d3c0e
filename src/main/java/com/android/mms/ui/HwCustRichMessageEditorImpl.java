/*
 * Configuration-driven slide handling and text-length limiting for the rich message editor. Most
 * slide methods act only when HwCustMmsConfigImpl.getSupportMmsRenderingSlide() is true.
 * setCreateNewSlide arms a flag that the next createSlideShowModel call consumes, and that call
 * reorders the slideshow so vcard and vcalendar entries come last before syncing the editor UI.
 * Other methods drop empty text slides, delete stored media parts with their thumbnails, and hide
 * slide pages and their separators. createInputFilter may return an inner TextLengthFilter that
 * writes its limit, editor and toast into this object's fields, so the most recently created
 * filter owns that shared state.
 */
package com.android.mms.ui;

import com.android.mms.data.SlideshowModel;
import com.android.mms.MmsConfig;
import com.android.mms.util.ItemLoader;
import com.hihonor.mms.util.ActivityLauncher;
import localsearch.QueryUtils;

import android.content.Context;
import android.net.Uri;
import android.telephony.SmsMessage;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.mms.HwCustMmsConfigImpl;
import com.android.mms.MmsApp;
import com.android.mms.util.HwCustUiUtils;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.EditTextWithSmiley;

import model.ConversationEntry;
import model.Slideshow;
import model.TextModel;

import java.util.ArrayList;
import java.util.Optional;

public class HwCustRichMessageEditorImpl extends HwCustRichMessageEditor {
    /**
     * Serves both as the step from a size to the last index and as the child index directly after
     * the first.
     */
    private static final int OFFSET_VALUE = 1;

    /**
     * Single-part SMS capacities in characters for 16-bit and 7-bit encodings, applied when the
     * long-SMS alert setting is on.
     */
    private static final int SMS_16BIT_PER_PAGE = 70;

    private static final int SMS_7BIT_PER_PAGE = 160;

    /**
     * processMediaTextModel needs a first entry and a distinct last entry.
     */
    private static final int SLIDE_SHOW_MODEL_MIN_SIZE = 2;

    private static final String TAG = "HwCustRichMessageEditorImpl";

    // Index of the encoding type in the result of SmsMessage.calculateLength
    private static final int SOURCE_ENCODE_TYPE = 3;

    /**
     * Created by the TextLengthFilter constructor only when it receives a non-null editor; shown
     * whenever input is cut short.
     */
    private Toast mExceedMessageSizeToast = null;

    private EditTextWithSmiley mSmsEditorText = null;

    /**
     * Current character limit for TextLengthFilter. It starts at MmsConfig.getMaxMessageSize() and
     * is overwritten by each matching encoding check, so a value carries over into later filter
     * calls when no check applies.
     */
    private int mMaxLength;

    /**
     * Armed by setCreateNewSlide and cleared by the next createSlideShowModel, whether or not a
     * slide was added.
     */
    private boolean mIsCreateNewSlide = false;

    /**
     * When the flag is armed and the position is not 0, a slide is added for the attachment first.
     * Text is then moved out of a leading vcard or vcalendar entry and the slideshow is reordered
     * before the UI sync, so the UI reflects the new order.
     */
    @Override
    public void createSlideShowModel(int position, RichMessageEditor richMessageEditor,
                                     SlideshowModel model) {
        if (!HwCustMmsConfigImpl.getSupportMmsRenderingSlide()) {
            return;
        }
        if (mIsCreateNewSlide && position != 0 && richMessageEditor != null) {
            richMessageEditor.addNewSlideForAttachment();
        }
        mIsCreateNewSlide = false;
        if (model != null) {
            Slideshow slideshow = model.getSlideshow();
            if (slideshow != null) {
                ArrayList<ConversationEntry> arrayList = new ArrayList<>();
                // Must run before the reorder because it relies on the original first and last
                // positions.
                processMediaTextModel(slideshow);
                processSlideModel(slideshow, arrayList);
            }
        }
        if (richMessageEditor != null) {
            richMessageEditor.syncWorkingMessageToUI();
        }
    }

    /**
     * Stable partition: the first pass copies every non-vcard, non-vcalendar entry and the second
     * pass the vcard and vcalendar ones, then the slideshow is refilled in that order. Null
     * entries are dropped. Example: [vcard A, text B, vcal C, image D] becomes [B, D, A, C].
     */
    private void processSlideModel(Slideshow slideshow, ArrayList<ConversationEntry> arrayList) {
        for (ConversationEntry item : slideshow) {
            if (item != null && !item.isVcard() && !item.isVcal()) {
                arrayList.add(item);
            }
        }
        for (ConversationEntry item : slideshow) {
            if (item != null && (item.isVcard() || item.isVcal())) {
                arrayList.add(item);
            }
        }
        // Clearing must follow both passes, since both loops iterate over the slideshow itself.
        slideshow.clear();
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            slideshow.add(arrayList.get(i));
        }
    }

    /**
     * Moves text off a leading vcard or vcalendar entry onto the last entry when that last entry
     * is an ordinary slide. The last entry's text is replaced and the first entry's text is set to
     * empty. Nothing changes with fewer than two entries, a null text model, or empty text.
     */
    private void processMediaTextModel(Slideshow slideshow) {
        if (slideshow.size() < SLIDE_SHOW_MODEL_MIN_SIZE) {
            return;
        }
        ConversationEntry modelFirst = slideshow.get(0);
        if (modelFirst == null || (!modelFirst.isVcard() && !modelFirst.isVcal())
                || !modelFirst.hasText()) {
            return;
        }
        ConversationEntry modelLast = slideshow.get(slideshow.size() - OFFSET_VALUE);
        if (modelLast == null || modelLast.isVcard() || modelLast.isVcal()) {
            return;
        }
        TextModel textModel = modelFirst.getTextModel();
        TextModel lastTextModel = modelLast.getTextModel();
        if (lastTextModel != null && textModel != null &&
                !TextUtils.isEmpty(textModel.getText())) {
            lastTextModel.setText(textModel.getText());
            textModel.setText("");
        }
    }

    /**
     * With the feature on and an editor present, type 6 or 7 yields the editor's current slide
     * count instead of currentCount; every other case returns currentCount unchanged.
     */
    @Override
    public int createNewSlideForVcardVcalendar(int currentCount, int type,
                                               RichMessageEditor richMessageEditor) {
        if (HwCustMmsConfigImpl.getSupportMmsRenderingSlide() && richMessageEditor != null) {
            if (type == 6 || type == 7) {
                return richMessageEditor.getSlideSize();
            }
            return currentCount;
        }
        return currentCount;
    }

    /**
     * Acts only with thumbnail support. Types 2 and 8 delete the entry's image part, 3 its audio
     * and 5 its video, each only when that media exists; any other type does nothing.
     */
    @Override
    public void removeSlide(Context context, ConversationEntry entry, int type) {
        if (!HwCustUiUtils.THUMBNAIL_SUPPORT || context == null || entry == null) {
            return;
        }
        switch (type) {
            case 2:
            case 8: {
                if (entry.hasImage()) {
                    deletePartSource(context, entry.getImage().getUri());
                }
                break;
            }
            case 3: {
                if (entry.hasAudio()) {
                    deletePartSource(context, entry.getAudio().getUri());
                }
                break;
            }
            case 5: {
                if (entry.hasVideo()) {
                    deletePartSource(context, entry.getVideo().getUri());
                }
                break;
            }
            default:
                break;
        }
    }

    private void deletePartSource(Context context, Uri uri) {
        if (uri == null) {
            return;
        }
        ItemLoader thumbnailMgr = MmsApp.getApplication().getThumbnailManager();
        if (thumbnailMgr != null) {
            thumbnailMgr.removeThumbnail(uri);
        }

        QueryUtils.delete(context, Uri.parse("content://mms/part/" +
                uri.getLastPathSegment()), null, null);
    }

    /**
     * Ignored when the feature is off, leaving the flag unchanged.
     */
    @Override
    public void setCreateNewSlide(boolean value) {
        if (!HwCustMmsConfigImpl.getSupportMmsRenderingSlide()) {
            return;
        }
        mIsCreateNewSlide = value;
    }

    @Override
    public boolean getSupportMmsRenderingSlide() {
        return HwCustMmsConfigImpl.getSupportMmsRenderingSlide();
    }

    /**
     * Removes entries with no media and missing or empty text from both the editor and the
     * slideshow, mutating and returning the same instance. Null entries are kept, as are entries
     * whose text model is null even though hasText is true.
     */
    @Override
    public Slideshow removeEmptysSlideShowModel(Slideshow slideshow,
                                                RichMessageEditor richMessageEditor) {
        if (HwCustMmsConfigImpl.getSupportMmsRenderingSlide() && slideshow != null
                && richMessageEditor != null) {
            int size = slideshow.size();
            for (int i = 0; i < size; i++) {
                // Stops once a single entry remains, so removal never takes the last remaining
                // entry: [empty, empty] ends as [empty].
                if (size == 1) {
                    break;
                }
                ConversationEntry model = slideshow.get(i);
                if (model == null || model.isVcard() || model.hasImage() || model.hasAudio() ||
                        model.hasVideo() || model.hasUnknownMedia() || model.isVcal()) {
                    //do nothing;
                } else {
                    if (!model.hasText() || (model.getTextModel() != null &&
                            TextUtils.isEmpty(model.getTextModel().getText()))) {
                        richMessageEditor.removeSlide(i);
                        slideshow.remove(i);
                        size = slideshow.size();
                        // After a removal the next entry shifts into index i, so stepping back
                        // makes the loop revisit it. For example, [empty, empty, image] becomes
                        // [empty, image] and then [image].
                        i--;
                    }
                }
            }
        }
        return slideshow;
    }

    /**
     * Removes the editor slide for an entry whose text is now empty, locating it by its index in
     * the model's slideshow. The slideshow list itself is not changed here.
     */
    @Override
    public void removeSlideShowModel(ConversationEntry entry, SlideshowModel model,
                                     RichMessageEditor richMessageEditor) {
        if (!HwCustMmsConfigImpl.getSupportMmsRenderingSlide() || entry == null ||
                entry.getTextModel() == null) {
            return;
        }
        if (!TextUtils.isEmpty(entry.getTextModel().getText())) {
            return;
        }
        Slideshow slideshow = null;
        if (model != null) {
            slideshow = model.getSlideshow();
        }
        if (slideshow != null && richMessageEditor != null) {
            int newShowIndex = slideshow.indexOf(entry);
            richMessageEditor.removeSlide(newShowIndex);
        }
    }

    /**
     * Collapses the page of a vcard or vcalendar entry whose text model exists but holds empty
     * text.
     */
    @Override
    public void hideEditorForVcardAndVcalendar(ConversationEntry entry, HwSlidePage slidePage) {
        if (HwCustMmsConfigImpl.getSupportMmsRenderingSlide() && entry != null &&
                slidePage != null && (entry.isVcard() || entry.isVcal())) {
            if (entry.getTextModel() != null && TextUtils.isEmpty(entry.getTextModel().getText())) {
                slidePage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For each collapsed HwSlidePage after the first child, hides the separator view of the
     * HwSlidePage just before it. When the collapsed page is the second child, the first page's
     * number is hidden too. Example: children [P0, P1 gone, P2] hide both P0's separator and P0's
     * page number.
     */
    @Override
    public void hideSlidePageNumber(LinearLayout parentLayout) {
        if (!HwCustMmsConfigImpl.getSupportMmsRenderingSlide() || parentLayout == null) {
            return;
        }
        int childCount = parentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = parentLayout.getChildAt(i);
            HwSlidePage slidePage = null;
            if (childView instanceof HwSlidePage) {
                slidePage = (HwSlidePage) childView;
            }
            if (slidePage == null || slidePage.getVisibility() != View.GONE) {
                continue;
            }
            if (i <= 0) {
                continue;
            }
            HwSlidePage preSlidePage = null;
            View preView = parentLayout.getChildAt(i - 1);
            if (preView instanceof HwSlidePage) {
                preSlidePage = (HwSlidePage) preView;
            }
            if (preSlidePage != null) {
                View splitView = preSlidePage.getSpliteView();
                if (splitView != null) {
                    splitView.setVisibility(View.GONE);
                }
                if (i == OFFSET_VALUE) {
                    View pageView = preSlidePage.getPageNumber();
                    if (pageView != null) {
                        pageView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Either config switch substitutes a TextLengthFilter seeded with
     * MmsConfig.getMaxMessageSize(). Building it rewrites this object's limit, editor and toast
     * fields.
     */
    @Override
    public InputFilter createInputFilter(EditTextWithSmiley editTextWithSmiley,
                                         InputFilter filter) {
        if (HwCustMmsConfigImpl.isCtRoamingMultipartSmsLimit() ||
                HwCustMmsConfigImpl.getEnableAlertLongSms()) {
            return new TextLengthFilter(editTextWithSmiley, MmsConfig.getMaxMessageSize());
        } else {
            return filter;
        }
    }

    private class TextLengthFilter implements InputFilter {

        TextLengthFilter(EditTextWithSmiley editTextWithSmiley, int bytes) {
            mMaxLength = bytes;
            mSmsEditorText = editTextWithSmiley;
            if (mSmsEditorText != null) {
                mExceedMessageSizeToast = Toast.makeText(mSmsEditorText.getContext(),
                        R.string.exceed_editor_size_limitation, Toast.LENGTH_SHORT);
            }
        }

        /**
         * dstLength is the room left in the field. Returns "" to reject everything when there is
         * no room, an empty Optional (keep the source unchanged) when it all fits, and otherwise
         * the part that fits. Example: with room 2, a 5-char source yields its first 2 chars, or
         * only 1 if the second is a high surrogate, so a surrogate pair is not split.
         */
        private Optional<CharSequence> filterInput(CharSequence source,
                                                   int srcBegin, int srcEnd, int dstLength) {
            int sourceLength = srcEnd - srcBegin;
            if (dstLength < sourceLength) {
                mExceedMessageSizeToast.show();
            }
            if (dstLength <= 0) {
                return Optional.of("");
            } else if (dstLength >= sourceLength) {
                return Optional.empty();
            } else {
                if (Character.isHighSurrogate(source.charAt(srcBegin + dstLength - 1))) {
                    dstLength--;
                }
                return Optional.ofNullable(source.subSequence(srcBegin, dstLength + srcBegin));
            }
        }

        /**
         * When the ActivityLauncher network check passes, sets the limit from the configured
         * per-encoding lengths. The encoding is the one SmsMessage.calculateLength reports for the
         * current text plus the incoming source; any other encoding leaves the limit as it is.
         */
        private int getCustMessageLengthForDocomo(CharSequence source,
                                                  EditTextWithSmiley editTextWithSmiley) {
            if (editTextWithSmiley != null && ActivityLauncher.isDocomoNetwork() &&
                    editTextWithSmiley.getText() != null) {
                String msgBody = editTextWithSmiley.getText().toString();
                StringBuffer tempMessage = new StringBuffer();
                tempMessage.append(msgBody).append(source);
                int encodeType = SmsMessage.calculateLength(tempMessage, false)[SOURCE_ENCODE_TYPE];
                if (SmsMessage.ENCODING_7BIT == encodeType) {
                    mMaxLength = HwCustMmsConfigImpl.getCust7BitSmsLengthForDocomo();
                }
                if (SmsMessage.ENCODING_16BIT == encodeType) {
                    mMaxLength = HwCustMmsConfigImpl.getCust16BitSmsLengthForDocomo();
                }
            }
            return mMaxLength;
        }

        /**
         * Same encoding test as above, gated by the long-SMS alert setting, selecting 160
         * characters for 7-bit and 70 for 16-bit.
         */
        private int getCustMessageLengthForJp(CharSequence source,
                                              EditTextWithSmiley editTextWithSmiley) {
            if (editTextWithSmiley != null && HwCustMmsConfigImpl.getEnableAlertLongSms() &&
                    editTextWithSmiley.getText() != null) {
                String msgBody = editTextWithSmiley.getText().toString();
                StringBuffer tempMessage = new StringBuffer();
                tempMessage.append(msgBody).append(source);
                int encodeType = SmsMessage.calculateLength(tempMessage, false)[SOURCE_ENCODE_TYPE];
                if (SmsMessage.ENCODING_7BIT == encodeType) {
                    mMaxLength = SMS_7BIT_PER_PAGE;
                }
                if (SmsMessage.ENCODING_16BIT == encodeType) {
                    mMaxLength = SMS_16BIT_PER_PAGE;
                }
            }
            return mMaxLength;
        }

        /**
         * Recomputes the limit on every edit, then passes filterInput the room left: the limit
         * minus the text that stays, which is dest's length less the replaced range dend - dstart.
         * A null result tells the framework to keep the source as typed. Example: limit 70, dest
         * of 68 chars with 2 of them replaced gives room 4.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Returning an empty string rejects the input.
            if (source == null || dest == null) {
                return "";
            }
            if (mSmsEditorText != null && HwCustComposeMessageImpl.getCtNetworkRoaming
                    (mSmsEditorText.getContext()) && mSmsEditorText.getText() != null) {
                String msgBody = mSmsEditorText.getText().toString();
                StringBuffer tempMessage = new StringBuffer();
                tempMessage.append(msgBody).append(source);
                int encodeType = SmsMessage.calculateLength(tempMessage, false)[SOURCE_ENCODE_TYPE];
                if (SmsMessage.ENCODING_7BIT == encodeType) {
                    mMaxLength = HwCustMmsConfigImpl.getMaxCtRoamingMultipartSms7Bit();
                }
                if (SmsMessage.ENCODING_16BIT == encodeType) {
                    mMaxLength = HwCustMmsConfigImpl.getMaxCtRoamingMultipartSms16Bit();
                }
            }
            // Order matters: these checks run after the roaming check and overwrite mMaxLength
            // when they match, so the last matching check wins.
            mMaxLength = getCustMessageLengthForJp(source, mSmsEditorText);
            mMaxLength = getCustMessageLengthForDocomo(source, mSmsEditorText);
            Optional<CharSequence> optional = filterInput(source, start, end,
                    mMaxLength - (dest.length() - (dend - dstart)));
            return optional.orElse(null);
        }
    }
}
