/*
 * Fills in a service URL for text that starts with a configured placeholder, resolving the URL
 * through GrsClient. getGrsHtml chooses the key, getPrivacyUrl maps that key to a service name and
 * issue country, and requestGrsUrl reads a shared static cache. On a cache miss, requestGrsUrl
 * starts a GrsRequestTask thread and polls the cache until it fills or the wait runs out. Only the
 * worker thread writes the cache, so a lookup that finishes late still serves later calls.
 */
package com.hihonor.mms.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.mms.MmsApp;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.framework.network.grs.GrsBaseInfo;
import com.hihonor.framework.network.grs.GrsClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GrsUtil {
    private static final String urlPlaceholder = GrsConfig.getUrlPlaceholder();
    private static final String grsAppName = GrsConfig.getAppName();
    /**
     * Keyed by serviceName and urlKey joined together; it is a ConcurrentHashMap because the
     * request thread writes to it while the caller polls it.
     */
    private static Map<String, String> urlCache = new ConcurrentHashMap<>();

    public static String getGrsHtml(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Context context = MmsApp.getApplication().getApplicationContext();
        String html = url;
        // Only text that starts with the placeholder is changed, but replace then swaps every
        // occurrence of it, not just the leading one. If the lookup yields null or an empty
        // string, the input comes back unchanged.
        if (html.startsWith(urlPlaceholder)) {
            String grsUrl = getPrivacyUrl(context, "HONOR");
            if (!TextUtils.isEmpty(grsUrl) && !TextUtils.isEmpty(urlPlaceholder)) {
                html = html.replace(urlPlaceholder, grsUrl);
            }
        } else {
            CspLog.info("GrsUtil", "getGrsHtml default switch, do nothing, return.");
        }
        return html;
    }

    private static String getPrivacyUrl(Context context, String urlKey) {
        if (context == null) {
            CspLog.warn("GrsUtil", "getPrivacyUrlFromGrsServer:context is null, use default url.");
            return "";
        }
        String serviceName = "com.hihonor.privacystatement";
        String country = "CN";
        // The UA profile key uses its own service name and a null country, which makes the task
        // skip setIssueCountry; every other key is looked up with the issue country CN.
        if (urlKey.equals("HONORIUAPROFURL")) {
            serviceName = "com.hihonor.cloud.uaprofile";
            country = null;
        }

        return requestGrsUrl(context, "mmsHonor", country, serviceName, urlKey);
    }

    private static void waitForUrl(String key) {
        // wait total 2000ms
        int count = 20;
        // Checks the cache every 100 ms and stops early once the key holds a non-empty value, so a
        // fast lookup costs about one sleep rather than the whole wait.
        while (count > 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                CspLog.error("GrsUtil", "waitRequestUrl interrupt.");
            }
            if (!TextUtils.isEmpty(urlCache.get(key))) {
                break;
            }
            count--;
        }
    }

    private static String requestGrsUrl(Context context, String appName, String country,
                                        String serviceName, String urlKey) {
        String url = urlCache.get(serviceName + urlKey);
        if (TextUtils.isEmpty(url)) {
            // Each call that misses starts its own thread. The value read after the wait may still
            // be null, and callers must treat that as no URL.
            new Thread(new GrsRequestTask(context, appName, country, serviceName, urlKey), "GrsRequestThread").start();
            waitForUrl(serviceName + urlKey);
            url = urlCache.get(serviceName + urlKey);
        }
        return url;
    }

    private static class GrsRequestTask implements Runnable {
        private Context context;
        private String appName;
        private String country;
        private String serviceName;
        private String urlKey;

        GrsRequestTask(Context aContext, String aAppName, String aCountry,
                       String aServiceName, String aUrlKey) {
            context = aContext;
            appName = aAppName;
            country = aCountry;
            serviceName = aServiceName;
            urlKey = aUrlKey;
        }

        @Override
        public void run() {
            GrsBaseInfo baseInfo = new GrsBaseInfo();
            baseInfo.setAppName(appName);
            if (!TextUtils.isEmpty(country)) {
                baseInfo.setIssueCountry(country);
            }
            GrsClient client = new GrsClient(context, baseInfo);
            // synGetGrsUrl blocks only this worker thread, not the caller. Empty results are not
            // cached, so the next miss asks again.
            String url = client.synGetGrsUrl(serviceName, urlKey);
            if (!TextUtils.isEmpty(url)) {
                urlCache.put(serviceName + urlKey, url);
            }
        }
    }
}
