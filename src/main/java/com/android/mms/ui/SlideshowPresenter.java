/*
 * Presents a slideshow model on an attachment slide view one slide at a time, routing each media
 * part by type to text, image, video or audio presentation. For a SizeAwareSlideView it listens
 * for size changes and derives one scale factor from the slideshow layout size to the view size.
 * Region coordinates are divided by that factor before bounds reach the view. Model change
 * notifications are posted to a Handler, so view updates run on the handler's thread. slideIndex
 * only moves forward through nextSlide and stays below slideCount.
 */
package com.android.mms.ui;

import android.content.Context;
import android.os.Handler;

import com.android.mms.util.ItemLoadedCallback;
import com.hihonor.cspcommon.CspLog;

import java.util.Iterator;

import model.AudioSlideModel;
import model.ConversationEntry;
import model.MediaPart;
import model.PictureSlideModel;
import model.RcsLog;
import model.RecipientsTitle;
import model.RegionMedia;
import model.Slideshow;
import model.SlideshowSize;
import model.TextModel;
import model.VideoSlideModel;

public class SlideshowPresenter extends SlidePresenter {
    private static final String TAG = "SlideshowPresenter";
    /**
     * Bound to the Looper of the thread that builds the presenter; all work from onModelChanged is
     * posted here.
     */
    protected final Handler handler = new Handler();
    /**
     * Fixed at construction; 0 when the model is not a Slideshow, which keeps nextSlide from
     * advancing.
     */
    protected final int slideCount;
    private final SizeAwareSlideView.OnSizeChangedListener sizeListener = new SizeAwareSlideView.OnSizeChangedListener() {
        @Override
        public void onSizeChanged(int width, int height) {
            if (!(SlideshowPresenter.this.model instanceof Slideshow)) {
                return;
            }
            SlideshowSize slideSize = ((Slideshow) SlideshowPresenter.this.model).getSlideshowSize();
            // The ratio is content over view, so a 320-wide layout in a 640-wide view gives 0.5,
            // and dividing a coordinate by it later doubles that coordinate.
            SlideshowPresenter.this.widthScale = SlideshowPresenter.this.computeWidthRatio(width, slideSize.getWidth());
            SlideshowPresenter.this.heightScale = SlideshowPresenter.this.computeHeightRatio(height, slideSize.getHeight());
            // Both axes use the larger ratio so the aspect ratio is kept.
            SlideshowPresenter.this.widthScale = Math.max(SlideshowPresenter.this.widthScale, SlideshowPresenter.this.heightScale);
            SlideshowPresenter.this.heightScale = SlideshowPresenter.this.widthScale;
        }
    };
    protected int slideIndex = 0;
    /**
     * Both scales stay 1.0 until a size-aware view reports a size, so coordinates pass through
     * unchanged.
     */
    protected float widthScale = 1.0f;
    protected float heightScale = 1.0f;

    public SlideshowPresenter(Context context, MessageSlideView view, RecipientsTitle model) {
        super(context, view, model);
        if (this.model instanceof Slideshow) {
            this.slideCount = ((Slideshow) this.model).size();
        } else {
            this.slideCount = 0;
        }
        // Only size-aware views get the listener; for other views the scales never change.
        if (view instanceof SizeAwareSlideView) {
            ((SizeAwareSlideView) view).setOnSizeChangedListener(this.sizeListener);
        }
    }

    private float computeWidthRatio(int viewWidth, int contentWidth) {
        // A view size of zero or less, as before layout, gives 1.0 instead of dividing by zero.
        if (viewWidth > 0) {
            return ((float) contentWidth) / ((float) viewWidth);
        }
        return 1.0f;
    }

    private float computeHeightRatio(int viewHeight, int contentHeight) {
        if (viewHeight > 0) {
            return ((float) contentHeight) / ((float) viewHeight);
        }
        return 1.0f;
    }

    @Override
    public void presentCurrentSlide(ItemLoadedCallback callback, int duration) {
        if ((this.view instanceof AttachmentSlideView) && (this.model instanceof Slideshow)) {
            int i = this.slideIndex;
            // An out-of-range index, including any index in an empty slideshow, presents nothing.
            if (i < 0 || i >= ((Slideshow) this.model).size()) {
                return;
            }
            presentPage((AttachmentSlideView) this.view, ((Slideshow) this.model).get(this.slideIndex));
        }
    }

    /**
     * Divides by the scale and truncates, so 100 with scale 0.8 gives 125; a zero scale means no
     * scaling.
     */
    private int scaleWidth(int x) {
        if (this.widthScale != 0.0f) {
            return (int) (((float) x) / this.widthScale);
        }
        return (int) (((float) x) / 1.0f);
    }

    // The width scale guards the division; both scales are kept equal once sized.
    private int scaleHeight(int y) {
        if (this.widthScale != 0.0f) {
            return (int) (((float) y) / this.heightScale);
        }
        return (int) (((float) y) / 1.0f);
    }

    /**
     * reset clears the previous slide first, then each part is presented in order; parts that are
     * neither region media nor audio are skipped.
     */
    private void presentPage(AttachmentSlideView view, ConversationEntry slide) {
        if (view != null && slide != null) {
            view.reset();
            Iterator<MediaPart> itr = slide.iterator();
            while (itr.hasNext()) {
                MediaPart media = itr.next();
                if (media instanceof RegionMedia) {
                    presentRegionMedia(view, (RegionMedia) media, true);
                } else if (media.isAudio()) {
                    presentAudio(view, (AudioSlideModel) media, true);
                }
            }
        }
    }

    private void presentRegionMedia(AttachmentSlideView view, RegionMedia media, boolean show) {
        if (media != null) {
            RcsLog regionModel = media.getRegion();
            // Both the type flag and the concrete class must match; any other combination is only
            // logged.
            if (media.isText() && (media instanceof TextModel)) {
                presentRegionText(view, (TextModel) media, regionModel, show);
            } else if (media.isImage() && (media instanceof PictureSlideModel)) {
                presentImageRegion(view, (PictureSlideModel) media, regionModel, show);
            } else if (media.isVideo() && (media instanceof VideoSlideModel)) {
                presentRegionVideo(view, (VideoSlideModel) media, regionModel, show);
            } else {
                CspLog.info(TAG, "RegionMediaModel type is unkown");
            }
        }
    }

    @Override
    public void onModelChanged(RecipientsTitle model, boolean dataChanged) {
        // Views that are not AttachmentSlideView ignore every change.
        if (this.view instanceof AttachmentSlideView) {
            final AttachmentSlideView slideView = (AttachmentSlideView) this.view;
            if (model instanceof ConversationEntry) {
                // A hidden slide advances the index instead of being drawn; the next slide is not
                // presented here.
                if (((ConversationEntry) model).isSlideVisible()) {
                    this.handler.post(new Runnable() {
                        public void run() {
                            SlideshowPresenter.this.presentPage(slideView, (ConversationEntry) model);
                        }
                    });
                } else {
                    this.handler.post(new Runnable() {
                        public void run() {
                            SlideshowPresenter.this.nextSlide();
                        }
                    });
                }
            } else if (model instanceof MediaPart) {
                if (model instanceof RegionMedia) {
                    // dataChanged decides whether content is reloaded; when it is false, only
                    // bounds, visibility and playback state are refreshed.
                    final boolean showRegion = dataChanged;
                    this.handler.post(new Runnable() {
                        public void run() {
                            SlideshowPresenter.this.presentRegionMedia(slideView, (RegionMedia) model, showRegion);
                        }
                    });
                } else if (((MediaPart) model).isAudio() && (model instanceof AudioSlideModel)) {
                    final boolean showAudio = dataChanged;
                    this.handler.post(new Runnable() {
                        public void run() {
                            SlideshowPresenter.this.presentAudio(slideView, (AudioSlideModel) model, showAudio);
                        }
                    });
                }
            }
        }
    }

    /**
     * Does nothing, so selection changes leave the view as it is.
     */
    @Override
    public void onSelectionChanged(ItemLoadedCallback callback, MediaPart media) {
    }

    public void nextSlide() {
        int i = this.slideIndex;
        // Stops at the last slide: with 3 slides the index goes 0, 1, 2 and then stays at 2.
        if (i < this.slideCount - 1) {
            this.slideIndex = i + 1;
        }
    }

    private void presentImageRegion(AttachmentSlideView view, PictureSlideModel imageModel, RcsLog regionModel, boolean show) {
        if (!(view == null || imageModel == null || regionModel == null)) {
            // Both dimensions use the width scale, which equals the height scale once the size
            // listener has run.
            int bitmapWidth = scaleWidth(regionModel.getWidth());
            int bitmapHeight = scaleWidth(regionModel.getHeight());
            // With show false the current bitmap stays, but bounds, fit and visibility still
            // update.
            if (show) {
                presentImage(view, imageModel, bitmapWidth, bitmapHeight);
            }
            if (view instanceof SizeAwareSlideView) {
                ((SizeAwareSlideView) view).setImageBounds(scaleWidth(regionModel.getLeft()), scaleHeight(regionModel.getTop()), bitmapWidth, bitmapHeight);
            }
            view.setImageRegionFit(regionModel.getFit());
            view.setImageVisibility(imageModel.isVisible());
        }
    }

    private void presentRegionText(AttachmentSlideView view, TextModel textModel, RcsLog regionModel, boolean show) {
        if (!(view == null || textModel == null)) {
            if (show) {
                view.setTextAndName(textModel.getSrc(), textModel.getText());
            }
            if ((view instanceof SizeAwareSlideView) && regionModel != null) {
                ((SizeAwareSlideView) view).setTextBounds(scaleWidth(regionModel.getLeft()), scaleHeight(regionModel.getTop()), scaleWidth(regionModel.getWidth()), scaleHeight(regionModel.getHeight()));
            }
            view.setTextVisibility(textModel.isVisible());
        }
    }

    private void presentRegionVideo(AttachmentSlideView view, VideoSlideModel videoModel, RcsLog regionModel, boolean show) {
        if (!(view == null || videoModel == null)) {
            if (show) {
                view.setMediaSource(videoModel.getSrc(), videoModel.getUri());
            }
            if ((view instanceof SizeAwareSlideView) && regionModel != null) {
                ((SizeAwareSlideView) view).setVideoBounds(scaleWidth(regionModel.getLeft()), scaleHeight(regionModel.getTop()), scaleWidth(regionModel.getWidth()), scaleHeight(regionModel.getHeight()));
            }
            view.setVideoVisibility(videoModel.isVisible());
            // Each playback state maps to one view call; any other state leaves the view
            // unchanged.
            switch (videoModel.getState()) {
                case START:
                    view.showLoading();
                    return;
                case SEEK:
                    view.setDuration(videoModel.getSeekTo());
                    return;
                case STOP:
                    view.hideVideo();
                    return;
                case PAUSE:
                    view.showPlaceholder();
                    return;
                default:
                    return;
            }
        }
    }

    private void presentImage(AttachmentSlideView view, PictureSlideModel slideModel, int width, int height) {
        // A GIF is reloaded only when the view shows a different source or URI, so a running
        // animation is not restarted; other images are always reloaded.
        if ("image/gif".equalsIgnoreCase(slideModel.getContentType())) {
            if (!view.isSameSource(slideModel.getSrc(), slideModel.getUri())) {
                if (view instanceof SlideView) {
                    ((SlideView) view).setImageModle(slideModel);
                } else {
                    view.showImage(slideModel.getSrc(), slideModel.getBitmap(width, height));
                }
            }
        } else if (view instanceof SlideView) {
            ((SlideView) view).setImageModle(slideModel);
        } else {
            view.showImage(slideModel.getSrc(), slideModel.getBitmap(width, height));
        }
    }

    protected void presentAudio(AttachmentSlideView view, AudioSlideModel slideModel, boolean show) {
        if (view == null || slideModel == null) {
            CspLog.d(TAG, "presentAudio params is null.");
            return;
        }
        if (show) {
            view.showMedia(slideModel.getUri(), slideModel.getSrc(), slideModel.getExtras());
        }
        // Audio states map to view calls the same way as video; any other state changes nothing.
        switch (slideModel.getState()) {
            case START:
                view.hidePlaceholder();
                return;
            case SEEK:
                view.setSlideIndex(slideModel.getSeekTo());
                return;
            case STOP:
                view.clearMedia();
                return;
            case PAUSE:
                view.hideLoading();
                return;
            default:
                return;
        }
    }
}
