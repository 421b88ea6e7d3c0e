/*
 * Holds every argument of ForwardMessageUtils.sendForwardMessage in final fields, so a forward can
 * be built now and run later as a Runnable, for example on a background executor. run passes the
 * fields through in the constructor's argument order.
 */
package com.android.mms.ui;

import android.content.Context;
import android.net.Uri;

import rcs.filetrans.GeoLocation;
import model.Slideshow;

public final class SlideshowLoader implements Runnable {
    public final Context context;
    public final int count;
    public final boolean flagOne;
    public final boolean flagTwo;
    public final GeoLocation model;
    public final String label;
    public final Slideshow slideshow;
    public final String subject;
    public final String text;
    public final int threadId;
    public final long timestamp;
    public final String[] recipients;
    public final Uri uri;

    public SlideshowLoader(Context context, int threadId, String subject, String text, Uri uri, GeoLocation geoLocation, Slideshow slideshow, String[] recipients, long timestamp, int count, boolean flagOne, String label, boolean flagTwo) {
        this.context = context;
        this.threadId = threadId;
        this.subject = subject;
        this.text = text;
        this.uri = uri;
        // The GeoLocation argument is stored under the name model.
        this.model = geoLocation;
        this.slideshow = slideshow;
        this.recipients = recipients;
        this.timestamp = timestamp;
        this.count = count;
        this.flagOne = flagOne;
        this.label = label;
        this.flagTwo = flagTwo;
    }

    @Override
    public final void run() {
        ForwardMessageUtils.sendForwardMessage(this.context, this.threadId, this.subject, this.text, this.uri, this.model, this.slideshow, this.recipients, this.timestamp, this.count, this.flagOne, this.label, this.flagTwo);
    }
}
