package com.hihonor.searchservice.tool;

import android.content.Context;

import com.hihonor.searchservice.appreco.util.AppUtils;

/**
 * Facts about the phone's search service.
 */
public class SearchServiceTool {
    /** The package of the phone's search service. */
    public static final String SERVICE_PACKAGE = "com.hihonor.searchservice";

    /** Whether the search service is installed and enabled on the phone. */
    public static boolean isSupportHnSearchService(Context context) {
        return context != null && AppUtils.isEnableApp(context, SERVICE_PACKAGE);
    }
}
