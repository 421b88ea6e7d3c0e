/*
 * Downloads a file over HTTP GET, streaming the body to a local path and either reporting percent
 * progress or keeping the bytes in memory. Both public entry points create an instance and go
 * through internalHttpGet, which caps attempts with a counter and calls getDownLoadResponse. That
 * method checks for a usable Wi-Fi or mobile network, opens and configures the connection, and
 * maps the status through getChatbotResponse and setResponseContent. A 503 or 408 reruns the
 * request, and a 401 carrying a challenge triggers one GBA authentication round whose result is
 * sent as the Authorization header on the next attempt.
 */
package com.hihonor.rcs.chatbot.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.android.mms.MmsApp;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.rcs.chatbot.entitiy.DownLoadFile;
import com.hihonor.rcs.chatbot.entitiy.FileDownLoadResponse;

import app.rcs2.RcsServiceCaller;
import app.rcs2.LoginSession;

import app.file.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Optional;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ssl.SSLSocketFactory;

import rcs.RcsLog;
import rcs.RcsVersions;

public class HttpUtils {
    private static final String TAG = "HttpUtils";
    /**
     * Both timeouts are in milliseconds, so 10 seconds each.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 10000;
    private static final int READ_END = -1;
    private static final int READ_SIZE = 1024;
    /**
     * internalHttpGet rejects a counter above this, so one call chain makes at most four requests:
     * counters 0, 1, 2 and 3 pass, and 4 returns empty.
     */
    private static final int RETRY_MAX_TIMES = 3;

    public static final int REQUEST_CHTBOT_ICON = 0;
    public static final int REQEUST_CHATBOT_FILE = 1;

    private HttpUtils() {
    }

    /**
     * Failures while closing are logged and swallowed, so cleanup in finally blocks never replaces
     * the result already built.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                CspLog.debug(TAG, "close io exception");
            }
        }
    }

    /**
     * Disconnects the given connection whatever its response was.
     */
    private static void disconnectConnection(HttpURLConnection urlConnection, int retryNum) {
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
    }

    /**
     * Creates savePath/fileName first, then downloads into that file with no auth header and no
     * listener. The null listener makes setResponseContent keep the body in memory, and those
     * bytes are returned only on 200; a bad name, failed creation, no response or any other status
     * gives empty.
     */
    private Optional<byte[]> getBytesAndSaveToLocalUseGba(String url, String savePath,
                                                          String fileName) {
        if (!ChatbotUtils.isValidName(fileName)) {
            CspLog.debug(TAG, "downLoadFile mkdirs file name exception");
            return Optional.empty();
        }
        boolean mkdirs = FileUtils.createDirAndFile(savePath, fileName) != null;
        if (!mkdirs) {
            CspLog.debug(TAG, "downLoadFile mkdirs fail");
            return Optional.empty();
        }
        FileDownLoadResponse iconResponse = internalHttpGet(url, "", null, 0,
                savePath + File.separator + fileName).orElse(null);
        if (iconResponse == null) {
            return Optional.empty();
        }
        if (iconResponse.getCode() == HttpURLConnection.HTTP_OK) {
            return Optional.ofNullable(iconResponse.getIconByte());
        } else {
            return Optional.empty();
        }
    }

    /**
     * All three arguments must be non-empty; if any one is empty, empty is returned before any
     * file or network work.
     */
    public static Optional<byte[]> getBytesFromNet(String urlString, String gbaAuthHead,
                                                   String fileName) {
        HttpUtils httpUtils = new HttpUtils();
        if (TextUtils.isEmpty(urlString) || TextUtils.isEmpty(gbaAuthHead)
                || TextUtils.isEmpty(fileName)) {
            CspLog.debug(TAG, "getBytesFromNet param is null");
            return Optional.empty();
        }
        return httpUtils.getBytesAndSaveToLocalUseGba(urlString, gbaAuthHead, fileName);
    }

    /**
     * On 200 the body is read and saved; on 304 only the code is set and no body is read. Any
     * other code is kept as is, so callers can act on 401, 503 or 408.
     */
    private static FileDownLoadResponse getChatbotResponse
            (DownLoadFile.DownLoadProgressListener downLoadProgressListener,
                 HttpURLConnection urlConnection, int responseCode, String fileName,
                 String urlString) {
        FileDownLoadResponse downloadResponse = new FileDownLoadResponse();
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
                downloadResponse.setCode(HttpURLConnection.HTTP_OK);
                downloadResponse = setResponseContent(urlString,
                        downLoadProgressListener, urlConnection, downloadResponse, fileName);
                break;
            case HttpURLConnection.HTTP_NOT_MODIFIED:
                downloadResponse.setCode(HttpURLConnection.HTTP_NOT_MODIFIED);
                break;
            default: {
                downloadResponse.setCode(responseCode);
                RcsLog.info(TAG, "HTTP Get responding other code.");
            }
        }

        return downloadResponse;
    }

    /**
     * Gives empty when the context is missing, when the service is not a ConnectivityManager, or
     * when there is no connected Wi-Fi or mobile network; getDownLoadResponse then gives up before
     * opening a connection.
     */
    private static Optional<ConnectivityManager> getConnectivityManager() {
        Context context = MmsApp.getApplication().getApplicationContext();
        if (context == null || !(context.getSystemService(
                Context.CONNECTIVITY_SERVICE) instanceof ConnectivityManager)) {
            return Optional.empty();
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (!isNetworkAvailable(manager)) {
            return Optional.empty();
        }
        return Optional.ofNullable(manager);
    }

    /**
     * retryNum arrives already incremented by internalHttpGet and is passed on unchanged to any
     * follow-up request, so retries and the auth round share one cap.
     */
    @SuppressWarnings("checkstyle:MethodLength")
    private Optional<FileDownLoadResponse> getDownLoadResponse(String url, String gbaAuth,
                                               DownLoadFile.DownLoadProgressListener downLoadPrgLsn,
                                               int retryNum, String fileName) {
        ConnectivityManager connectivityManager = getConnectivityManager().orElse(null);
        if (connectivityManager == null) {
            CspLog.info(TAG, "getDownLoadResponse connect manager is null");
            disconnectConnection(null, retryNum);
            return Optional.empty();
        }
        CspLog.debug(TAG, ">>> Send HTTP request:GET");
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = getHttpUrlConnection(url);
            if (urlConnection == null) {
                return Optional.empty();
            }
            urlConnection = setConnectionHeader(urlConnection, gbaAuth);
            // HTTPS connections get strict hostname checking; plain HTTP connections skip this.
            if (urlConnection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) urlConnection)
                        .setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            }
            urlConnection.connect();
            CspLog.logPermissionUsage("getDownLoadResponse", R.string.permission_netConn_tranData, url);
            // HttpURLConnection caches the status after the first getResponseCode, so the second
            // call below does not resend the request.
            CspLog.debug(TAG, "<<< Receive HTTP response: " + urlConnection.getResponseCode());
            FileDownLoadResponse downloadResponse = getChatbotResponse(downLoadPrgLsn,
                    urlConnection, urlConnection.getResponseCode(), fileName, url);
            String auth401 = "www-authenticate";
            if (downloadResponse.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                String tmpAuth = urlConnection.getHeaderField(auth401);
                // A non-empty gbaAuth means this request already carried credentials, so a
                // repeated 401 is final; a 401 without a challenge header is final too.
                if (!TextUtils.isEmpty(gbaAuth) || TextUtils.isEmpty(tmpAuth)) {
                    CspLog.debug(TAG, "already requested to auth, then respond to 401,"
                            + " no longer request.");
                    return Optional.ofNullable(downloadResponse);
                }
                // The cipher suite is only available for HTTPS, so plain HTTP passes null to the
                // GBA computation.
                String cipherSuite = null;
                if (urlConnection instanceof HttpsURLConnection) {
                    cipherSuite = ((HttpsURLConnection) urlConnection).getCipherSuite();
                }
                String authResp = RcsServiceCaller.getInstance().getGbaAuthResult(
                        url, tmpAuth, cipherSuite);
                if (TextUtils.isEmpty(authResp)) {
                    CspLog.debug(TAG, "401 get gba auth result is empty.");
                    return Optional.ofNullable(downloadResponse);
                }
                // Reissues the request with the computed Authorization value; it counts toward the
                // same cap.
                return internalHttpGet(url, authResp, downLoadPrgLsn, retryNum, fileName);
            } else {
                // 503 and 408 are rerun with the same auth, up to the cap.
                if (isNeedTryAgain(downloadResponse)) {
                    return internalHttpGet(url, gbaAuth, downLoadPrgLsn, retryNum, fileName);
                }
                return Optional.ofNullable(downloadResponse);
            }
        } catch (IOException e) {
            CspLog.debug(TAG, "httpGet io exception");
            return Optional.empty();
        } finally {
            disconnectConnection(urlConnection, retryNum);
        }
    }

    /**
     * A malformed URL throws, and a non-HTTP scheme returns null, which the caller turns into
     * empty.
     */
    private static HttpURLConnection getHttpUrlConnection(String url) throws IOException {
        URL urlString = new URL(url);
        URLConnection connection = urlString.openConnection();
        if (!(connection instanceof HttpURLConnection)) {
            return null;
        }
        return (HttpURLConnection) connection;
    }

    /**
     * Starts the counter at 0; the listener may be null, and in that case the body bytes are also
     * kept in the response.
     */
    public static Optional<FileDownLoadResponse> httpGet(String url, String gbaAuth,
                    DownLoadFile.DownLoadProgressListener downLoadPrgLsn, String fileName) {
        HttpUtils httpUtils = new HttpUtils();
        return httpUtils.internalHttpGet(url, gbaAuth, downLoadPrgLsn, 0, fileName);
    }

    private Optional<FileDownLoadResponse> internalHttpGet(String url, String gbaAuth,
                    DownLoadFile.DownLoadProgressListener downLoadPrgLsn, int retryNum,
                    String fileName) {
        CspLog.logPermissionUsage("internalHttpGet", R.string.permission_netConn_tranData, url);
        if (retryNum > RETRY_MAX_TIMES) {
            return Optional.empty();
        }
        return getDownLoadResponse(url, gbaAuth, downLoadPrgLsn, retryNum + 1, fileName);
    }

    /**
     * Only 503 (unavailable) and 408 (client timeout) count as transient.
     */
    private static boolean isNeedTryAgain(FileDownLoadResponse downloadResponse) {
        return downloadResponse.getCode() == HttpURLConnection.HTTP_UNAVAILABLE
                || downloadResponse.getCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT;
    }

    /**
     * Only a connected Wi-Fi or mobile network counts; other transport types and a missing active
     * network are rejected.
     */
    private static boolean isNetworkAvailable(ConnectivityManager connectivityManager) {
        final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null
                && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI
                || info.getType() == ConnectivityManager.TYPE_MOBILE)) {
            return true;
        }
        RcsLog.info(TAG, "Failed requesting chatbot directory: network error.");
        return false;
    }

    private HttpURLConnection setConnectionHeader(HttpURLConnection urlConnection,
                                                  String gbaAuth) throws IOException {
        urlConnection.setReadTimeout(READ_TIMEOUT);
        urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
        urlConnection.setRequestMethod("GET");
        urlConnection.setRequestProperty("Connection", "keep-alive");
        urlConnection.setUseCaches(true);
        // With GBA support, every request declares the GBA user agent and the logged-in number as
        // a tel: identity, even before any auth value exists.
        if (RcsVersions.isGbaSupported()) {
            urlConnection.setRequestProperty("User-Agent", "3gpp-gba");
            urlConnection.setRequestProperty("X-3GPP-Intended-Identity", "tel:"
                    + LoginSession.getInstance().getCurrentLoginUserNumber());
        }
        // Authorization is sent only when a value exists and GBA is supported.
        if (!TextUtils.isEmpty(gbaAuth) && RcsVersions.isGbaSupported()) {
            RcsLog.info(TAG, "have auth");
            urlConnection.setRequestProperty("Authorization", gbaAuth);
        }
        urlConnection.setDoInput(true);
        return urlConnection;
    }

    private static FileDownLoadResponse setResponseContent(String url,
        DownLoadFile.DownLoadProgressListener downLoadPrgLsn,
        HttpURLConnection urlConnection,
        FileDownLoadResponse downloadResponse, String fileName) {
        InputStream in = null;
        ByteArrayOutputStream swapStream = null;
        FileOutputStream fos = null;
        try {
            int contentLength = -1;
            contentLength = urlConnection.getContentLength();
            RcsLog.debug(TAG, "deal normal Content." + "contentLength=" + contentLength);
            in = urlConnection.getInputStream();
            // When the server gives no length, the bytes readable without blocking are used
            // instead; if that is also 0, no progress is reported.
            if (contentLength <= 0) {
                contentLength = in.available();
            }
            swapStream = new ByteArrayOutputStream();
            fos = new FileOutputStream(fileName);
            byte[] buf = new byte[READ_SIZE];
            int read = 0;
            int count = 0;
            int percent = 0;
            while ((read = in.read(buf)) != READ_END) {
                count += read;
                swapStream.write(buf, 0, read);
                // Each chunk goes both to the in-memory buffer and to the target file.
                fos.write(buf, 0, read);
                if (downLoadPrgLsn != null && contentLength > 0) {
                    // The long cast keeps count * 100 from overflowing int on large files.
                    // Example: 512 bytes of 2048 gives 51200 / 2048 = 25 percent.
                    percent = (int) ((long) count * 100 / contentLength);
                    downLoadPrgLsn.getProgress(url, percent);
                }
            }
            RcsLog.debug(TAG, "downloadUrl length =" + swapStream.size());
            // Bytes are stored in the response only when there is no listener; with a listener the
            // data goes only to the file.
            if (downLoadPrgLsn == null) {
                byte[] data = swapStream.toByteArray();
                CspLog.info(TAG, "data len: =" + data.length);
                FileDownLoadResponse iconResponse = downloadResponse;
                iconResponse.setIconByte(data);
            }
        } catch (IOException e) {
            RcsLog.info(TAG, "read content io exception.");
            // Sets -1 over the 200 set earlier, so callers must check the code rather than assume
            // a body.
            downloadResponse.setCode(-1);
        } finally {
            close(in);
            close(swapStream);
            close(fos);
        }
        return downloadResponse;
    }
}
