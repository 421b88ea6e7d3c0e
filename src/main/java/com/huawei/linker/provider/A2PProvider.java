/*
 * Content provider that forwards every query, getType, insert, delete, update and call to a proxy
 * provider taken from the linker's processor. Each operation first runs doCheckAction. It needs a
 * non-empty calling package and A2P support, then attaches the plugin and requires a factory,
 * processor and proxy. On success mProxy is replaced and the request is delegated. On failure the
 * data methods return null or 0, and call returns a result bundle chosen by the failure type.
 */
package com.huawei.linker.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.linker.entry.Linker;
import com.hihonor.linker.entry.api.IProcessorFactory;
import com.hihonor.linker.entry.api.IDortaViaUtilProcessor;
import com.huawei.secure.android.common.intent.SafeBundle;

/**
 * A2PProvider.
 */
public class A2PProvider extends ContentProvider {
    private static final String TAG = "A2PProvider";
    private static final String BUNDLE_RESULT = "Result";

    /**
     * Row count returned by delete and update when the check fails.
     */
    private static final int DEFAULT = 0;

    private static final String A2P_ENABLE = "a2pEnable";

    /**
     * ret fail.
     */
    static final int FAIL_TYPE_NOT_SUPPORT = 1;

    /**
     * ret fail
     */
    static final int FAIL_TYPE_INIT_FAIL = 2;

    /**
     * ret success
     */
    static final int CHECK_SUCCESS = 0;

    /**
     * Reassigned by every successful doCheckAction call and read only after that call returns CHECK_SUCCESS.
     */
    private ContentProvider mProxy;

    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate");
        // No proxy is loaded here; it is resolved on each operation by doCheckAction.
        return true;
    }

    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
        String sortOrder) {
        final int action = doCheckAction();
        if (action != CHECK_SUCCESS) {
            return null;
        }
        return mProxy.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        final int action = doCheckAction();
        if (action != CHECK_SUCCESS) {
            return null;
        }
        return mProxy.getType(uri);
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        final int action = doCheckAction();
        if (action != CHECK_SUCCESS) {
            return null;
        }
        return mProxy.insert(uri, values);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        final int action = doCheckAction();
        if (action != CHECK_SUCCESS) {
            return DEFAULT;
        }
        return mProxy.delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int action = doCheckAction();
        if (action != CHECK_SUCCESS) {
            return DEFAULT;
        }
        return mProxy.update(uri, values, selection, selectionArgs);
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        final int action = doCheckAction();
        if (action == FAIL_TYPE_NOT_SUPPORT) {
            return createNotSupportBundle(method);
        }
        if (action == FAIL_TYPE_INIT_FAIL) {
            return createErrorBundle();
        }
        // Reached only for CHECK_SUCCESS, because doCheckAction returns only 0, 1 or 2.
        return mProxy.call(method, arg, extras);
    }

    /**
     * Steps run in order and stop at the first failure, so no plugin is attached for a rejected
     * caller. On failure mProxy keeps its old value, but no caller reads it in that case.
     */
    @SuppressWarnings("all")
    private int doCheckAction() {
        Log.d(TAG, "doCheckAction");
        int preCheckRet = preCheckWithPackage();
        if (preCheckRet != CHECK_SUCCESS) {
            return preCheckRet;
        }

        Linker.getInstance().tryAttachPlugin(super.getContext(), true);

        IProcessorFactory factory = Linker.getInstance().pendProcessorFactory();
        if (factory == null) {
            Log.w(TAG, "doCheckAction init linker fail");
            return FAIL_TYPE_INIT_FAIL;
        }

        IDortaViaUtilProcessor processor = factory.getDortaViaUtilProcessor();
        if (processor == null) {
            Log.w(TAG, "doCheckAction get utils fail");
            return FAIL_TYPE_INIT_FAIL;
        }

        final ContentProvider proxy = processor.getProviderProxy(this);
        if (proxy == null) {
            Log.i(TAG, "doCheckAction get mProxy fail");
            return FAIL_TYPE_INIT_FAIL;
        }
        mProxy = proxy;
        return CHECK_SUCCESS;
    }

    /**
     * A null or empty calling package gives FAIL_TYPE_INIT_FAIL, not FAIL_TYPE_NOT_SUPPORT, so
     * call answers it with the error bundle. Only a known caller on a device without A2P support
     * gets the not-support answer.
     */
    private int preCheckWithPackage() {
        final String pkgName = getCallingPackage();
        if (pkgName == null || "".equals(pkgName)) {
            return FAIL_TYPE_INIT_FAIL;
        }
        if (!Linker.getInstance().isSupportA2P()) {
            Log.i(TAG, "intelligence preCheckWithPackage fun not support");
            return FAIL_TYPE_NOT_SUPPORT;
        }
        return CHECK_SUCCESS;
    }

    /**
     * For method "a2pEnable" the result is the error bundle (app_retst 1, Result 1). For any other
     * method it is app_retst 0, app_install 1 and Result 1.
     */
    private Bundle createNotSupportBundle(String method) {
        if (A2P_ENABLE.equals(method)) {
            return createErrorBundle();
        }
        final SafeBundle bundle = new SafeBundle();
        bundle.putInt("app_retst", 0);
        bundle.putInt("app_install", 1);
        bundle.putInt(BUNDLE_RESULT, 1);
        return bundle.getBundle();
    }

    private Bundle createErrorBundle() {
        final SafeBundle bundle = new SafeBundle();
        bundle.putInt("app_retst", 1);
        bundle.putInt(BUNDLE_RESULT, 1);
        return bundle.getBundle();
    }
}
