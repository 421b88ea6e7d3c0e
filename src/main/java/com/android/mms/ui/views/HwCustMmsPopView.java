package com.android.mms.ui.views;

import com.android.mms.ui.MessageItem;
import com.hihonor.mms.ui.DoubleTapClickListener;

import model.AudioSlideModel;
import model.MediaPart;

/**
 * Default hooks for MmsPopView. getSupportMmsRenderingSlide reports false, and every other method
 * does nothing or returns its input unchanged. Callers keep their standard rendering unless a
 * subclass overrides these.
 */
public class HwCustMmsPopView {
    /**
     * Judge whether multi-slide MMS rendering is supported
     *
     * @return boolean value, the judgement result
     */
    public boolean getSupportMmsRenderingSlide() {
        return false;
    }

    /**
     * set resources.
     */
    public void setResources() {
    }

    /**
     * Open vcard file
     *
     * @return boolean true if vcard file open successfully
     */
    public boolean viewVcardDetail() {
        return false;
    }

    /**
     * draw playback button according to item type.
     *
     * @param res The resource id
     * @return return input the resource
     */
    public int drawPlaybackButton(int res) {
        // Returns the caller's resource id untouched. An override may return another drawable id
        // or -1 instead.
        return res;
    }

    /**
     * setBackgroundResource.
     */
    public void setBackgroundResource() {
    }

    /**
     * View and open vcalendar detail
     *
     * @param details The original details array
     * @return new details array
     */
    public String[] getVcalenderDetail(String[] details) {
        return details;
    }

    /**
     * View and open vcard detail
     *
     * @param details details
     * @return details
     */
    public String[] getDetail(String[] details) {
        return details;
    }

    /**
     * bind slide
     *
     * @param view MmsPopView
     * @param item message item
     * @param slide MediaPart
     * @param callback DoubleTapCallback
     */
    public void bind(MmsPopView view, MessageItem item, MediaPart slide,
            DoubleTapClickListener.DoubleTapCallback callback) {
    }

    /**
     * get audio manager
     *
     * @param audioSlideModel current audio slide module
     * @return audio slide module, default it is audioSlideModel model
     */
    public AudioSlideModel initAudioManager(AudioSlideModel audioSlideModel) {
        // Returning the argument keeps the caller's own audio model.
        return audioSlideModel;
    }
}
