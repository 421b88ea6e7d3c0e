/*
 * Reports a loaded logo: the drawable (may be null), its URL, and whether cache served it.
 */
package com.hihonor.rcs.chatbot.util;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface IconLoadedCallback {
    void onItemLoaded(@Nullable Drawable drawable, @NonNull String logoUrl, boolean cacheHit);
}
