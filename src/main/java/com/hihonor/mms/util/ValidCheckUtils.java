/*
 * Null-safe validity checks for cursors, files and intents, plus a helper that turns a Uri into a
 * string for logs. The intent checks read the mimeType extra through SafeInterfaceUtils.
 * toSafeString masks the scheme-specific part through appendMasked for contact-like schemes, and
 * cuts web URIs down to host and port.
 */
package com.hihonor.mms.util;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.hihonor.cspcommon.CspLog;
import safe.util.SafeInterfaceUtils;

import java.io.File;

public class ValidCheckUtils {
    public static boolean isCursorValid(Cursor cursor) {
        if (cursor == null) {
            return false;
        }

        // A cursor must sit on a row. A fresh query result is at position -1, before the first
        // row, so it fails until moveToFirst or moveToNext succeeds. An empty cursor fails at
        // every position.
        if (cursor.isBeforeFirst() || cursor.isAfterLast() || cursor.isClosed()) {
            CspLog.warn("ValidCheckUtils", "Bad cursor.");
            return false;
        }
        return true;
    }

    public static boolean isFileExist(String filePath) {
        boolean isExist = false;
        if (TextUtils.isEmpty(filePath)) {
            CspLog.warn("ValidCheckUtils", "isFileExist path isEmpty");
            return isExist;
        }
        File tmpFile = new File(filePath);
        // A file that exists but has length 0 counts as missing, so an empty file is rejected just
        // like an absent one.
        return tmpFile.exists() && tmpFile.length() > 0;
    }

    public static boolean isValidFile(String filePath) {
        return isFileExist(filePath);
    }

    public static boolean isVcalendarIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        Bundle extras = SafeInterfaceUtils.getIntentExtras(intent);
        String mimeType = SafeInterfaceUtils.getBundleString(extras, "mimeType");
        // The type must match text/x-vCalendar ignoring case, so text/x-vcalendar also passes; a
        // missing extra gives false.
        if (mimeType != null && "text/x-vCalendar".equalsIgnoreCase(mimeType)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isVcardUri(final Uri uri, Intent intent) {
        if (uri == null || intent == null) {
            return false;
        }
        Bundle extras = SafeInterfaceUtils.getIntentExtras(intent);
        if (extras == null) {
            return false;
        }
        String mimeType = SafeInterfaceUtils.getBundleString(extras, "mimeType");
        // The extra must equal text/x-vCard ignoring case; a null mimeType fails equalsIgnoreCase,
        // and the method returns false.
        if ("text/x-vCard".equalsIgnoreCase(mimeType)) {
            return true;
        }
        return false;
    }

    /**
     * 敏感数据（号码和邮箱）中除'-'、'@'、'.'以外的字符替换为“x”
     */
    private static void appendMasked(String s, StringBuilder logString) {
        if (s == null) {
            return;
        }
        int length = s.length();
        char temp;
        // The output is as long as the input; for example, 12.34@ab-c becomes xx.xx@xx-x.
        for (int i = 0; i < length; i++) {
            temp = s.charAt(i);
            switch (temp) {
                case '-':
                case '@':
                case '.':
                    logString.append(temp);
                    break;
                default:
                    logString.append('x');
                    break;
            }
        }
    }

    /**
     * 获取待日志打印的URI
     *
     * @return 不带隐私信息的Uri String
     */
    public static String toSafeString(Uri uri) {
        if (uri == null) {
            CspLog.warn("ValidCheckUtils", "toSafeString uri is null");
            return "";
        }
        String scheme = uri.getScheme();
        String schemeSpecificPart = uri.getSchemeSpecificPart();
        // These schemes carry numbers, addresses or locations, so the whole scheme-specific part
        // is masked; for example, tel:555-0100 gives tel:xxx-xxxx.
        if ("tel".equalsIgnoreCase(scheme) || "sip".equalsIgnoreCase(scheme) || "sms".equalsIgnoreCase(scheme)
                || "smsto".equalsIgnoreCase(scheme) || "mailto".equalsIgnoreCase(scheme)
                || "nfc".equalsIgnoreCase(scheme) || "geo".equalsIgnoreCase(scheme)) {
            StringBuilder builder = new StringBuilder(64);
            builder.append(scheme);
            builder.append(':');
            appendMasked(schemeSpecificPart, builder);
            return builder.toString();
        } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "ftp".equalsIgnoreCase(scheme)) {
            StringBuilder builder = new StringBuilder(64);
            builder.append("//");
            if (uri.getHost() != null) {
                builder.append(uri.getHost());
            }
            // getPort returns -1 when the URI has no explicit port, and then no colon is added.
            if (uri.getPort() != -1) {
                builder.append(":").append(uri.getPort());
            }
            builder.append("/...");
            schemeSpecificPart = builder.toString();
        }
        // Other schemes fall through with the raw scheme-specific part, unmasked. A relative Uri
        // without a scheme yields just that part.
        StringBuilder builder = new StringBuilder(64);
        if (scheme != null) {
            builder.append(scheme);
            builder.append(':');
        }
        if (schemeSpecificPart != null) {
            builder.append(schemeSpecificPart);
        }
        return builder.toString();
    }
}
