/*
 * Runs one message parse through an INotificationProcessor on a dedicated worker thread and waits
 * at most 2.5 seconds for it. The constructor captures every value that call later passes to load.
 * start hands the task to the executor and blocks on the result, mapping a timeout, interruption
 * or thrown exception to false.
 */
package com.dortavia.util;

import android.content.Context;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.linker.entry.api.INotificationProcessor;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ParseMsgTask implements Callable<Boolean> {
    private static final String TAG = "ParseMsgTask";

    /**
     * Each task gets its own executor, and start shuts it down right after submitting, so start
     * should be called at most once per instance because a later submit would be rejected.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private final Context mContext;
    private final INotificationProcessor mProcessor;
    private final String mPhoneNum;
    private final String mMsgId;
    private final String mMsgText;
    private final long mMsgTime;
    private final int mSimIndex;
    private final String mCenterNumber;
    private final Map<String, String> mExtend;

    public ParseMsgTask(Context context, INotificationProcessor processor, String phoneNum,
            String msgId, String msgText, long msgTime, int simIndex, String centerNumber,
            Map<String, String> extend) {
        mContext = context;
        mProcessor = processor;
        mPhoneNum = phoneNum;
        mMsgId = msgId;
        mMsgText = msgText;
        mMsgTime = msgTime;
        mSimIndex = simIndex;
        mCenterNumber = centerNumber;
        mExtend = extend;
    }

    public boolean start() {
        FutureTask<Boolean> futureTask = new FutureTask<>(this);
        mExecutor.submit(futureTask);
        mExecutor.shutdown();
        Boolean result = null;
        try {
            // If the 2500 ms wait expires, get throws TimeoutException and start returns false,
            // but the parse keeps running on the worker because shutdown does not interrupt it.
            result = futureTask.get(2500L, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            CspLog.d(TAG, "ExecutionException for future task");
        } catch (InterruptedException e) {
            CspLog.d(TAG, "InterruptedException for future task");
        } catch (TimeoutException e) {
            CspLog.d(TAG, "TimeoutException for future task");
        }

        if (result != null) {
            return result.booleanValue();
        }
        return false;
    }

    @Override
    public Boolean call() throws Exception {
        // The phone number and center number may be null; any other missing input yields false
        // without calling the processor.
        if (mContext == null || mProcessor == null || mMsgId == null || mMsgText == null
                || mExtend == null) {
            return false;
        }

        CspLog.i(TAG, "Call parse msg");

        return mProcessor.load(mContext, mPhoneNum, mMsgId, mMsgText, mMsgTime, mSimIndex,
                mCenterNumber, mExtend);
    }
}
