package pushsdk;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the client of the phone's push service (outside program, not built here). No push
 * server is reached: after init the client hands out a token of its own, the same one until it is
 * deleted. Before init, token requests fail with {@link #ERROR_NOT_INITIALIZED}.
 */
public final class PushClient {
    public static final int ERROR_NOT_INITIALIZED = 8001;

    private static final PushClient INSTANCE = new PushClient();

    private Context context;

    private String token;

    private PushClient() {
    }

    public static PushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupport(Context context) {
        return context != null;
    }

    public synchronized void init(Context context, boolean autoInitToken) {
        this.context = context == null ? null : context.getApplicationContext();
        if (autoInitToken && this.context != null && token == null) {
            token = UUID.randomUUID().toString();
        }
    }

    public void getToken(ResultCallback<String> callback) {
        String result;
        synchronized (this) {
            if (context != null && token == null) {
                token = UUID.randomUUID().toString();
            }
            result = token;
        }
        if (result == null) {
            callback.onFailure(ERROR_NOT_INITIALIZED, "push client is not initialized");
        } else {
            callback.onSuccess(result);
        }
    }

    public void deleteToken(ResultCallback<Void> callback) {
        boolean ready;
        synchronized (this) {
            ready = context != null;
            token = null;
        }
        if (ready) {
            callback.onSuccess(null);
        } else {
            callback.onFailure(ERROR_NOT_INITIALIZED, "push client is not initialized");
        }
    }
}
