/*
 * Content of a notice screen: HTML body, disagree text, update-time line and icon, all resolved
 * through a Context.
 */
package app.notice;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface NoticeContent {
    String getHtmlContent(Context context, boolean isUpdate);

    String getDisagreeText(Context context);

    String getUpdateTime(Context context);

    Drawable getIcon(Context context);
}
