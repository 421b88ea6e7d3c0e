// Stand-in for the vendor network framework's com.hihonor.framework.network.grs.GrsClient. The global
// route service is a server that can't be had: the routes come from the app's asset
// grs_routes.json, {"<service>": {"<country>" or "*": {"<key>": "<url>"}}}; an unknown route is "".
package com.hihonor.framework.network.grs;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class GrsClient {
    public static final String ROUTES_ASSET = "grs_routes.json";

    private static final String TAG = "GrsClient";

    private final Context context;
    private final GrsBaseInfo baseInfo;

    public GrsClient(Context context, GrsBaseInfo baseInfo) {
        this.context = context;
        this.baseInfo = baseInfo == null ? new GrsBaseInfo() : baseInfo;
    }

    public String synGetGrsUrl(String serviceName, String key) {
        JSONObject routes = readRoutes();
        JSONObject service = routes == null ? null : routes.optJSONObject(String.valueOf(serviceName));
        if (service == null) {
            return "";
        }
        String country = baseInfo.getIssueCountry();
        JSONObject serving = TextUtils.isEmpty(country) ? null : service.optJSONObject(country);
        if (serving == null) {
            serving = service.optJSONObject("*");
        }
        return serving == null ? "" : serving.optString(String.valueOf(key), "");
    }

    private JSONObject readRoutes() {
        try (InputStream in = context.getAssets().open(ROUTES_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.d(TAG, "no routes: " + e.getMessage());
            return null;
        }
    }
}
