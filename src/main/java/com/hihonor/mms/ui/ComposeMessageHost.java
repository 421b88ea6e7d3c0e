package com.hihonor.mms.ui;

/**
 * The compose page as ComposeMessageRootViewCache sees it: the page whose action bar subtitle is
 * cleared when a cached layout is reused.
 */
public interface ComposeMessageHost {
    void setSubtitle(CharSequence subtitle);
}
