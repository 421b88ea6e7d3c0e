package localsearch;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hihonor.cspcommon.CspLog;

/**
 * An AsyncQueryHandler whose worker survives a provider's failure: the operation is logged and
 * its completion comes back without a result.
 */
public class BaseQueryHandler extends AsyncQueryHandler {
    private static final String TAG = "BaseQueryHandler";

    // Event codes that AsyncQueryHandler places in arg1 for update and delete operations.
    private static final int EVENT_ARG_UPDATE = 3;
    private static final int EVENT_ARG_DELETE = 4;

    public BaseQueryHandler(ContentResolver cr) {
        super(cr);
    }

    @Override
    protected Handler createHandler(Looper looper) {
        return new SafeWorkerHandler(looper);
    }

    private class SafeWorkerHandler extends WorkerHandler {
        SafeWorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
            } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
                CspLog.e(TAG, "query operation " + msg.what + " failed: " + e.getClass().getSimpleName());
                WorkerArgs args = (WorkerArgs) msg.obj;
                if (msg.arg1 == EVENT_ARG_UPDATE || msg.arg1 == EVENT_ARG_DELETE) {
                    args.result = 0;
                }
                Message reply = args.handler.obtainMessage(msg.what);
                reply.obj = args;
                reply.arg1 = msg.arg1;
                reply.sendToTarget();
            }
        }
    }
}
