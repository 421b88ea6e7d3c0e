/*
 * Renders one slide of a multi-slide MMS inside an MmsPopView, but only while
 * HwCustMmsConfigImpl.getSupportMmsRenderingSlide() returns true; otherwise the other overrides
 * return their input, return false or do nothing. bind must run first. It stores the message item,
 * view and slide that the other methods read, presents the slide through a SlidePresenter and
 * attaches a double-tap listener. The icon, background and detail methods then choose by the
 * slide's model class. The inner ImageLoadedCallback delivers loaded media to the view only while
 * that view still shows the same message, and then clears the presenter.
 */
package com.android.mms.ui.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.mms.HwCustMmsConfigImpl;
import com.android.mms.ui.MmsSlidePresenter;
import com.android.mms.ui.MessageItem;
import com.android.mms.ui.SlidePresenter;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.util.HwCustUiUtils;
import com.android.mms.util.ItemLoader;
import com.android.mms.util.ItemLoadedCallback;
import com.android.mms.util.VcardMessageHelper;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.DoubleTapClickListener;

import model.AudioSlideModel;
import model.MediaPart;
import model.PictureSlideModel;
import model.TextSlideModel;
import model.VcardSlideModel;
import model.VideoSlideModel;

import java.util.Optional;

public class HwCustMmsPopViewImpl extends HwCustMmsPopView {
    /**
     * Returned by drawPlaybackButton when a bound slide gets no playback icon: AMR or untyped
     * audio, and any slide that is neither video nor audio.
     */
    private static final int DEFAULT_IMAGE_ID = -1;

    private static final String TAG = "HwCustMmsPopViewImpl";

    /**
     * These three fields are assigned only together, in bind, so a non-null mSlideModel means the
     * view and message item are set as well.
     */
    private MmsPopView mMmsPopView = null;

    private MessageItem mMessageItem = null;

    private MediaPart mSlideModel;

    /**
     * Reused across binds while non-null. Several methods set it to null so that the next bind
     * builds a fresh MmsSlidePresenter from the message's slideshow.
     */
    private SlidePresenter mPresenter;

    /**
     * Created on the first presentation and reset with the current view's message id before each
     * later one.
     */
    private ImageLoadedCallback mImageLoadedCallback;

    public HwCustMmsPopViewImpl() {
    }

    @Override
    public boolean getSupportMmsRenderingSlide() {
        return HwCustMmsConfigImpl.getSupportMmsRenderingSlide();
    }

    @Override
    public void setResources() {
        // Does nothing until a slide has been bound. After that it drops the presenter and sizes
        // the view to wrap its content in both directions.
        if (!getSupportMmsRenderingSlide() || mSlideModel == null) {
            return;
        }
        mPresenter = null;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mMmsPopView.setLayoutParams(layoutParams);
    }

    @Override
    public boolean viewVcardDetail() {
        if (!getSupportMmsRenderingSlide()) {
            return false;
        }
        // Only a bound text slide yields a helper; any other slide type returns false without
        // opening anything.
        Optional<VcardMessageHelper> helpOptional = createMmsVcardMessageHelper();
        if (helpOptional.isPresent()) {
            helpOptional.get().openVcard();
            return true;
        }
        return false;
    }

    /**
     * Not an override. It hands the bound slide to HwCustUiUtils.viewSimpleSlideshow and returns
     * true, or returns false when there is no context, the feature is off or nothing is bound.
     */
    public boolean viewMmsMessageAttachment(Context context) {
        if (context == null || !getSupportMmsRenderingSlide() || mSlideModel == null) {
            return false;
        }
        HwCustUiUtils.viewSimpleSlideshow(context, mSlideModel);
        return true;
    }

    private Optional<VcardMessageHelper> createMmsVcardMessageHelper() {
        // Stays empty unless a TextSlideModel is bound together with a view. The helper is built
        // from the view's context and the slide's URI, display name and MIME type.
        Optional<VcardMessageHelper> optional = Optional.empty();
        if (!getSupportMmsRenderingSlide() || mSlideModel == null) {
            return optional;
        }
        if ((mMmsPopView != null) && (mSlideModel instanceof TextSlideModel)) {
            TextSlideModel textSlideModel = (TextSlideModel)mSlideModel;
            optional = Optional.ofNullable(new VcardMessageHelper(
                    mMmsPopView.getContext(),
                    textSlideModel.getUri(),
                    textSlideModel.getDisplayName(),
                    textSlideModel.getMimeType()
            ));
        }
        return optional;
    }

    @Override
    public int drawPlaybackButton(int res) {
        if (!getSupportMmsRenderingSlide()) {
            return res;
        }
        // Once a slide is bound, res is ignored. Video picks the incoming or outgoing video icon,
        // and audio with a known non-AMR content type picks the matching audio icon. Everything
        // else gets DEFAULT_IMAGE_ID (-1). Without a bound slide, res comes back unchanged.
        if (mSlideModel != null) {
            if (mSlideModel instanceof VideoSlideModel) {
                return mMessageItem.isInComingMessage() ?
                        R.drawable.mms_ic_item_video_recv : R.drawable.mms_ic_item_video_send;
            } else if (mSlideModel instanceof AudioSlideModel) {
                String contentType = mSlideModel.getContentType();
                if (contentType != null && !LayoutUtils.isAmr(contentType)) {
                    return mMessageItem.isInComingMessage() ?
                            R.drawable.mms_ic_item_audio_recv : R.drawable.mms_ic_item_audio_send;
                } else {
                    return DEFAULT_IMAGE_ID;
                }
            } else {
                return DEFAULT_IMAGE_ID;
            }
        } else {
            return res;
        }
    }

    @Override
    public void setBackgroundResource() {
        if (!getSupportMmsRenderingSlide() || mMmsPopView == null || mSlideModel == null
                || mMessageItem == null) {
            return;
        }
        // Message direction picks the incoming or send resources. Video and picture slides get a
        // flat color from getColorBackground; all other slide types get the bubble drawable.
        if (mMessageItem.isInComingMessage()) {
            if (mSlideModel instanceof VideoSlideModel
                    || mSlideModel instanceof PictureSlideModel) {
                mMmsPopView.setBackground(mMmsPopView.getColorBackground(
                        R.color.message_pop_incoming_bg_color));
            } else {
                mMmsPopView.setBackgroundResource(R.drawable.message_pop_incoming_bg);
            }
        } else {
            if (mSlideModel instanceof VideoSlideModel
                    || mSlideModel instanceof PictureSlideModel) {
                mMmsPopView.setBackground(mMmsPopView.getColorBackground(
                        R.color.message_pop_send_bg_color));
            } else {
                mMmsPopView.setBackgroundResource(R.drawable.message_pop_send_bg);
            }
        }
    }

    @Override
    public String[] getVcalenderDetail(String[] details) {
        if (!getSupportMmsRenderingSlide() || mSlideModel == null || mMmsPopView == null) {
            return details;
        }
        // A vcard slide replaces the caller's details with the model's own and drops the presenter
        // so the next bind creates a new one.
        if (mSlideModel instanceof VcardSlideModel) {
            mPresenter = null;
            return ((VcardSlideModel)mSlideModel).getVcardDetails();
        }
        return details;
    }

    @Override
    public String[] getDetail(String[] details) {
        if (!getSupportMmsRenderingSlide() || mSlideModel == null || mMmsPopView == null) {
            return details;
        }
        if (mSlideModel instanceof TextSlideModel) {
            mPresenter = null;
            // A text slide with a slide count of 0 or 1 returns the vcard helper's details; with
            // more slides, or for other types, the caller's array comes back. The presenter is
            // cleared for any text slide.
            if (((TextSlideModel) mSlideModel).getSlideCount() <= 1) {
                Optional<VcardMessageHelper> helpOptional = createMmsVcardMessageHelper();
                if (helpOptional.isPresent()) {
                    return helpOptional.get().getDetails();
                }
            }
        }
        return details;
    }

    @Override
    public void bind(MmsPopView mmsPopView, MessageItem messageItem, MediaPart slide,
            DoubleTapClickListener.DoubleTapCallback doubleTapCallback) {
        // All four arguments must be non-null; otherwise the earlier state is kept and nothing is
        // bound.
        if (!getSupportMmsRenderingSlide() || mmsPopView == null || messageItem == null
                || slide == null || doubleTapCallback == null) {
            return;
        }

        mMessageItem = messageItem;
        mMmsPopView = mmsPopView;
        mSlideModel = slide;

        // This must follow the field assignments, because initMmsSlideView reads mMmsPopView and
        // mMessageItem.
        initMmsSlideView(mSlideModel);

        // Removes any long-click listener from the view, then binds a new DoubleTapClickListener
        // that wraps the given callback.
        mMmsPopView.setOnLongClickListener(null);
        DoubleTapClickListener listener = new DoubleTapClickListener(doubleTapCallback);
        listener.bind(mMmsPopView);
    }

    @Override
    public AudioSlideModel initAudioManager(AudioSlideModel originalSlideModel) {
        if (!getSupportMmsRenderingSlide() || mSlideModel == null) {
            return originalSlideModel;
        }
        // When the bound slide is audio, it takes the place of the caller's model.
        if (mSlideModel instanceof AudioSlideModel) {
            return (AudioSlideModel)mSlideModel;
        }
        return originalSlideModel;
    }

    private void initMmsSlideView(MediaPart mediaPart) {
        // The first use builds a presenter over the message's whole slideshow. Later calls point
        // the existing presenter at this slide and view instead.
        if (mPresenter == null) {
            mPresenter = new MmsSlidePresenter(mMmsPopView.getContext(), mMmsPopView,
                    mMessageItem.mSlideshow);
        } else {
            mPresenter.setSlideModel(mediaPart);
            mPresenter.setView(mMmsPopView);
        }
        if (mImageLoadedCallback == null) {
            mImageLoadedCallback = new ImageLoadedCallback(mMmsPopView);
        } else {
            mImageLoadedCallback.reset(mMmsPopView);
        }
        // The presenter reports the loaded item through the callback, whose message-id check then
        // decides whether it is shown.
        mPresenter.present(mImageLoadedCallback, mediaPart);
    }

    /**
     * Filters load results by the message id captured at construction or reset, so results for a
     * view that now shows another message are dropped.
     */
    private class ImageLoadedCallback implements ItemLoadedCallback<ItemLoader.LoadedItem> {
        private final MmsPopView mMmsPopViewCallBack;
        private long mMessageId;

        ImageLoadedCallback(MmsPopView view) {
            mMmsPopViewCallBack = view;
            mMessageId = view.messageItem.getMessageId();
        }

        public void reset(MmsPopView view) {
            if (view != null && view.messageItem != null) {
                mMessageId = view.messageItem.getMessageId();
            }
        }

        @Override
        public void onItemLoaded(final ItemLoader.LoadedItem loadedItem, final Throwable e) {
            // Null results and stale loads are ignored. Example: with 7 captured in mMessageId and
            // the view now showing message 9, the ids differ and nothing is shown.
            if (loadedItem == null || mMmsPopViewCallBack == null
                    || mMmsPopViewCallBack.messageItem == null
                    || mMmsPopViewCallBack.messageItem.getMessageId() != mMessageId) {
                return;
            }
            // Clears the outer presenter so the next bind builds a new one. Then the item's
            // success flag chooses between showing the loaded data and showing the load error.
            mPresenter = null;
            if (loadedItem.isSuccess()) {
                mMmsPopViewCallBack.showLoaded(null, loadedItem.getData());
            } else {
                mMmsPopViewCallBack.showLoadError(null, loadedItem.getData());
            }
        }
    }
}
