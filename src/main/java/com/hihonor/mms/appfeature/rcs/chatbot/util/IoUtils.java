package com.hihonor.mms.appfeature.rcs.chatbot.util;

import android.text.TextUtils;

import com.hihonor.mms.appfeature.rcs.chatbot.request.ChatbotResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import app.media.LogUtils;

/**
 * GET for the chatbot directory, bot information and specific chatbots requests. The answer keeps
 * the status code, the body and the ETag, Expires and Cache-Control headers as they came.
 */
public class IoUtils {
    private static final String TAG = "IoUtils";

    private static final int CONNECT_TIMEOUT = 10000;

    private static final int READ_TIMEOUT = 10000;

    private static final int READ_SIZE = 1024;

    private static final int RETRY_MAX_TIMES = 3;

    private static final String[] REQUEST_NAMES = {"chatbot directory", "chatbot info", "specific chatbots"};

    private IoUtils() {
    }

    /**
     * Sends a GET; 503 and 408 are sent again until the request count passes the retry limit.
     *
     * @param url the request url
     * @param token the authorization value, none when empty
     * @param type 0 directory, 1 bot information, 2 specific chatbots
     * @param etag the cached entity tag, sent as If-None-Match when not empty
     * @param requestCount the count of this attempt, starting at 1
     * @return the response, empty when the url is bad or the request fails
     */
    public static Optional<ChatbotResponse> httpGet(String url, String token, int type, String etag,
            int requestCount) {
        if (TextUtils.isEmpty(url) || requestCount > RETRY_MAX_TIMES) {
            return Optional.empty();
        }
        String name = type >= 0 && type < REQUEST_NAMES.length ? REQUEST_NAMES[type] : String.valueOf(type);
        LogUtils.logVerbose(TAG, "request " + name + ", attempt " + requestCount);
        HttpURLConnection connection = null;
        try {
            URLConnection urlConnection = new URL(url).openConnection();
            if (!(urlConnection instanceof HttpURLConnection)) {
                return Optional.empty();
            }
            connection = (HttpURLConnection) urlConnection;
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            if (!TextUtils.isEmpty(etag)) {
                connection.setRequestProperty("If-None-Match", etag);
            }
            if (!TextUtils.isEmpty(token)) {
                connection.setRequestProperty("Authorization", token);
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_UNAVAILABLE || code == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                connection.disconnect();
                connection = null;
                return httpGet(url, token, type, etag, requestCount + 1);
            }
            ChatbotResponse response = new ChatbotResponse();
            response.setCode(code);
            response.setEtag(connection.getHeaderField("ETag"));
            response.setExpires(connection.getHeaderField("Expires"));
            response.setCacheControl(connection.getHeaderField("Cache-Control"));
            if (code == HttpURLConnection.HTTP_OK) {
                response.setContent(readContent(connection.getInputStream()));
            } else if (connection.getErrorStream() != null) {
                response.setContent(readContent(connection.getErrorStream()));
            }
            return Optional.of(response);
        } catch (IOException | IllegalArgumentException e) {
            LogUtils.logWarn(TAG, "request " + name + " failed");
            return Optional.empty();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readContent(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try (InputStream input = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buf = new byte[READ_SIZE];
            int read;
            while ((read = input.read(buf)) != -1) {
                out.write(buf, 0, read);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
