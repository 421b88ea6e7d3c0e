/*
 * Provides only the HTML body of the checklist-collection notice, styled from a bundled page and
 * the shared stylesheet with the flag fixed to false. The disagree text, update time and icon all
 * return null, so callers must tolerate null.
 */
package app.notice;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.hihonor.mms.util.HtmlStyleBuilder;

import java.io.File;

public class MmsChecklistCollectionNotice implements NoticeContent {

    private static final String cssPath = "css" + File.separator + "html_common.css";

    @Override
    public String getDisagreeText(Context context) {
        return null;
    }

    @Override
    public String getUpdateTime(Context context) {
        return null;
    }

    @Override
    public Drawable getIcon(Context context) {
        return null;
    }

    @Override
    public String getHtmlContent(Context context, boolean isTwoFinger) {
        final String collectionHtmlDoc = "mms_checklist_collection.html";
        return HtmlStyleBuilder.buildStyledHtmlDocument(context, collectionHtmlDoc, cssPath, false);
    }
}
