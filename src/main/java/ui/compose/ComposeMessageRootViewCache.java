/*
 * Holds one pre-inflated compose root view that a caller can take ready-made. preInflate adopts a
 * detached view from MainHandler or posts an inflation to the preload handler; takeRootView hands
 * the cached view out once and forgets it. bindViews, restoreLayout and clear handle three child
 * views and a host whose translations and subtitle get reset.
 */
package ui.compose;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

import com.android.mms.MmsConfig;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.ComposeMessageHost;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.MainHandler;

/**
 * 单例，用于缓存 ComposeMessageActivity 的布局。
 */
public class ComposeMessageRootViewCache {
    private static final String TAG = "ComposeMessageRootViewCache";

    /**
     * Volatile so the double-checked locking in getInstance cannot publish a partly built
     * instance.
     */
    private static volatile ComposeMessageRootViewCache instance;

    private volatile View rootView;

    private View historyView;

    private View resizeBottomLayout;

    private View attachmentDraftView;

    private ComposeMessageHost activity;

    private ComposeMessageRootViewCache() {
    }

    private boolean canPreInflate() {
        return MmsConfig.isPreInflateEnabled()
            && !HwMessageUtils.isFullFoldScreen();
    }

    private void inflateRootView(final Context context) {
        LayoutInflater inflater = context.getSystemService(LayoutInflater.class);
        if (inflater == null) {
            CspLog.error(TAG, "inflater is null");
            return;
        }

        try {
            // Inflation runs outside the lock so takeRootView is not blocked meanwhile; only the
            // assignment is synchronized.
            View inflated = inflater.inflate(R.layout.compose_message_activity_multisim, null);
            synchronized (this) {
                rootView = inflated;
            }
        } catch (InflateException e) {
            // On failure rootView keeps its previous value.
            CspLog.error(TAG, "preInflateRootView inflate error.");
        }
    }

    public static ComposeMessageRootViewCache getInstance() {
        if (instance == null) {
            synchronized (ComposeMessageRootViewCache.class) {
                if (instance == null) {
                    instance = new ComposeMessageRootViewCache();
                }
            }
        }
        return instance;
    }

    private void clearSubtitle() {
        if (activity != null) {
            activity.setSubtitle(null);
        }
    }

    private void resetTranslations() {
        if (historyView != null && historyView.getTranslationY() != 0) {
            historyView.setTranslationY(0);
        }
        if (resizeBottomLayout != null && resizeBottomLayout.getTranslationY() != 0) {
            resizeBottomLayout.setTranslationY(0);
        }
        if (attachmentDraftView != null && attachmentDraftView.getTranslationY() != 0) {
            attachmentDraftView.setTranslationY(0);
        }
    }

    /**
     * Drops the child views and host but keeps any cached root view.
     */
    public void clear() {
        historyView = null;
        resizeBottomLayout = null;
        attachmentDraftView = null;
        activity = null;
    }

    public synchronized View takeRootView() {
        // Returns null when the cached view is already attached, or when pre-inflation is off or
        // the device is a full fold screen; preInflate checks only the config flag, so a cached
        // view can still be refused here.
        if ((rootView != null && rootView.getParent() != null) || !canPreInflate()) {
            return null;
        }
        View tempView = rootView;
        // Cleared so each view is handed out at most once; later calls return null until
        // preInflate caches another.
        rootView = null;
        return tempView;
    }

    public void bindViews() {
        // Does nothing once takeRootView has cleared the cache, so it must run while the view is
        // still held.
        if (rootView != null) {
            historyView = rootView.findViewById(R.id.history);
            resizeBottomLayout = rootView.findViewById(
                R.id.mms_message_edit_resize_bottom_layout);
            attachmentDraftView = rootView.findViewById(R.id.attachment_draft_view);
        }
    }

    @SuppressLint("InflateParams")
    public synchronized void preInflate(Context context) {
        if (!MmsConfig.isPreInflateEnabled() || context == null) {
            CspLog.i(TAG, "preInflateRootView not preLoad");
            return;
        }
        // A preloaded view without a parent is kept; otherwise it is replaced when the posted
        // inflation finishes.
        rootView = MainHandler.getPreloadedRootView();
        if (rootView != null && rootView.getParent() == null) {
            return;
        }
        MainHandler.getPreloadHandler().post(() -> inflateRootView(context));
    }

    public void restoreLayout() {
        if (canPreInflate()) {
            resetTranslations();

            clearSubtitle();
        }
    }

    public void setActivity(ComposeMessageHost activity) {
        this.activity = activity;
    }
}
