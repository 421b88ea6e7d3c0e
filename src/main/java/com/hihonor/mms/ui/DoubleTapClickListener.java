/*
 * Tells single taps from double taps on one bound view by pairing a touch listener with a click
 * listener. The touch listener records the down and up times and the squared distance from the
 * previous down. The click listener then decides. A first click schedules a delayed confirmation
 * message. A second click that arrives while that message is pending, close enough in distance,
 * cancels it and fires onDoubleTap instead. If no second click comes, onClickConfirmed fires after
 * the double-tap timeout. bind attaches both listeners, and unbind drops the pending message and
 * detaches them. The thresholds are read once, into static fields.
 */
package com.hihonor.mms.ui;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.android.mms.MmsApp;
import com.hihonor.android.view.ViewConfigurationEx;
import com.hihonor.cspcommon.CspLog;

/**
 * A double click callback listener.
 */
public class DoubleTapClickListener implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "MmsClickListener";

    private static final int MESSAGE_SINGLE_CLICK_CONFIRMED = 101;

    /**
     * Stored squared so it can be compared with the squared distance without a square root; a
     * scaled slop of 8 px gives 64.
     */
    private static int doubleTapSlop = (int) (Math.pow(ViewConfiguration.get(
            MmsApp.getApplication().getApplicationContext()).getScaledDoubleTapSlop(), 2));

    private static int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

    /**
     * A down that follows the previous up by no more than this many milliseconds does not count as
     * a second tap.
     */
    private static int doubleTapMinTime = ViewConfigurationEx.getDoubleTapMinTime();

    private int lastX = -100;

    private int lastY = -100;

    /**
     * Squared distance between this down and the previous one. It is forced to doubleTapSlop when
     * the interval is out of range, which fails the strict less-than test in onClick.
     */
    private int touchDistance = 0;

    private long lastUpTime = 0L;

    private long downTime = 0L;

    private DoubleTapCallback callback;

    private View view;

    /**
     * The handler is built without a Looper argument, so it uses the looper of the thread that
     * constructs the listener.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_SINGLE_CLICK_CONFIRMED:
                    if (callback != null) {
                        callback.onClickConfirmed(view);
                    }
                    break;
                default:
                    CspLog.d(TAG, "unknown message:" + msg);
                    break;
            }
        }
    };

    /**
     * Constructor of the class.
     *
     * @param callback  callback for double tap and onclick
     */
    public DoubleTapClickListener(DoubleTapCallback callback) {
        this.callback = callback;
    }

    /**
     * unbind.
     */
    public void unbind() {
        // Removing the message first ensures no onClickConfirmed arrives after unbinding.
        handler.removeMessages(MESSAGE_SINGLE_CLICK_CONFIRMED);
        if (view != null) {
            view.setOnClickListener(null);
            view.setOnTouchListener(null);
        }
    }

    /**
     * bind a view.
     *
     * @param view     the view to bind click event.
     */
    public void bind(View view) {
        if (view == null) {
            return;
        }
        this.view = view;
        this.view.setOnClickListener(this);
        this.view.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        boolean hasMessage = handler.hasMessages(MESSAGE_SINGLE_CLICK_CONFIRMED);
        if (hasMessage) {
            handler.removeMessages(MESSAGE_SINGLE_CLICK_CONFIRMED);
        }
        // Example: a confirmation is pending and touchDistance is 25, which is below 64, so this
        // is a double tap and no single-click confirmation follows.
        if (hasMessage && (touchDistance < doubleTapSlop)) {
            if (callback != null) {
                callback.onDoubleTap(view);
            }
        } else if ((lastUpTime - downTime) < ViewConfiguration.getLongPressTimeout()) {
            handler.sendEmptyMessageDelayed(MESSAGE_SINGLE_CLICK_CONFIRMED,
                    doubleTapTimeout);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if ((v == null) || (event == null)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int currentX = (int) (event.getX());
                int currentY = (int) (event.getY());
                downTime = event.getDownTime();
                long intervals = downTime - lastUpTime;
                // Both bounds are exclusive: the interval must be above the minimum and below the
                // timeout.
                if ((intervals < doubleTapTimeout) && (intervals > doubleTapMinTime)) {
                    touchDistance = (currentX - lastX) * (currentX - lastX)
                            + (currentY - lastY) * (currentY - lastY);
                } else {
                    touchDistance = doubleTapSlop;
                }
                // This down becomes the reference point for the next tap.
                lastX = (int) (event.getX());
                lastY = (int) (event.getY());
                break;
            case MotionEvent.ACTION_UP:
                lastUpTime = event.getEventTime();
                break;
            default:
                break;
        }
        // Returning false lets the view keep handling the touch itself, which is what later
        // dispatches onClick.
        return false;
    }

    /**
     * interface of single tap callback.
     */
    public interface SingleTapCallback {
        /**
         * single click callback.
         *
         * @param v     clicked view.
         */
        void onSingleTap(View v);
    }

    /**
     * interface of double tap callback.
     */
    public interface DoubleTapCallback {
        /**
         * onDoubleTap double tap callback.
         *
         * @param v     clicked view.
         */
        void onDoubleTap(View v);

        /**
         * single click callback.
         *
         * @param v     clicked view.
         */
        void onClickConfirmed(View v);
    }
}
