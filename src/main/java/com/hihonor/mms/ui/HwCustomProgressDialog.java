/*
 * Shows a message plus a progress bar and a percent label when the style is STYLE_HORIZONTAL.
 * Values set before the views exist are kept in fields, and onCreate applies them once the layout
 * is inflated. Each progress or max change goes through onProgressChanged, which posts message 0
 * to a Handler, and the Handler rewrites the percent label from the bar's own progress and max.
 * setProgressStyle has to be called before the dialog is first created, because onCreate reads the
 * style to decide whether to inflate the view and build the Handler.
 */
package com.hihonor.mms.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.text.NumberFormat;

/**
 * custom ProgressDialog
 */
public class HwCustomProgressDialog extends AlertDialog {
    /**
     * Passed to setProgressStyle; only STYLE_HORIZONTAL makes onCreate inflate the custom view and
     * create the percent Handler.
     */
    public static final int STYLE_HORIZONTAL = 1;

    public static final int STYLE_SPINNER = 0;

    private View mCancel;

    /**
     * This field, mMax, mMessage and mProgressVal hold values given while the views are absent;
     * onCreate applies them.
     */
    private boolean mIsIndeterminate;

    /**
     * True between onStart and onStop; setProgress touches the bar only while this is true and
     * otherwise just stores the value.
     */
    private boolean mIsStarted;

    private int mMax;

    private CharSequence mMessage;

    private TextView mMessageView;

    private ProgressBar mProgress;

    private TextView mProgressPercent;

    /**
     * Rounds to whole percents: a ratio of 0.25 formats as 25% in an English locale.
     */
    private NumberFormat mProgressPercentFormat;

    private int mProgressStyle = STYLE_SPINNER;

    private int mProgressVal;

    private View mSpace;

    /**
     * Exists only in horizontal style; without it onProgressChanged does nothing.
     */
    private Handler mViewUpdateHandler;

    public HwCustomProgressDialog(@NonNull Context context) {
        super(context);
        initFormats();
    }

    /**
     * Sets up the percent format without fraction digits.
     */
    private void initFormats() {
        mProgressPercentFormat = NumberFormat.getPercentInstance();
        mProgressPercentFormat.setMaximumFractionDigits(0);
    }

    /**
     * Called from onCreate before super.onCreate, so setView runs before the AlertDialog builds
     * its content; the view is tagged with this dialog.
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(context)
                .inflate(34013299, null);
        mMessageView = view.findViewById(android.R.id.content);
        mProgress = view.findViewById(34603130);
        mProgressPercent = view.findViewById(34603131);
        mCancel = view.findViewById(34603132);
        mSpace = view.findViewById(34603216);
        view.setTag(this);
        setView(view);
    }

    private void onProgressChanged() {
        if (mProgressStyle == STYLE_HORIZONTAL) {
            // The hasMessages check folds a burst of updates into one pending refresh instead of
            // queuing one per call.
            if (mViewUpdateHandler != null && !mViewUpdateHandler.hasMessages(0)) {
                mViewUpdateHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * disableCancelButton
     *
     * @param needSpace needSpace
     */
    public void disableCancelButton(boolean needSpace) {
        // Needs the horizontal view to be inflated, since mCancel and mSpace come only from
        // initView; onStart sets the spacer back to GONE each time the dialog starts.
        mCancel.setVisibility(View.GONE);
        if (needSpace) {
            mSpace.setVisibility(View.VISIBLE);
        }
    }

    public View getCancelButton() {
        return mCancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Context context = getContext();
        if (mProgressStyle == STYLE_HORIZONTAL) {
            mViewUpdateHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    // Reads the bar rather than the cached fields, so the label matches what the
                    // bar shows: progress 30 with max 120 gives 0.25 and the text 25%.
                    int progress = mProgress.getProgress();
                    int max = mProgress.getMax();
                    // A max of 0 would make the ratio infinite or NaN, so the label is cleared
                    // instead.
                    if (mProgressPercentFormat != null && max != 0) {
                        double percent = (double) progress / (double) max;
                        String percentish = mProgressPercentFormat.format(percent);
                        SpannableString tempString = new SpannableString(percentish);
                        mProgressPercent.setText(tempString);
                        mProgressPercent.setContentDescription(tempString);
                    } else {
                        mProgressPercent.setText("");
                    }
                }
            };
            initView(context);
        }
        // Only positive max and progress values are applied; 0 or negative leaves the bar's
        // defaults.
        if (mMax > 0) {
            setMax(mMax);
        }
        if (mProgressVal > 0) {
            setProgress(mProgressVal);
        }
        if (mMessage != null) {
            setMessage(mMessage);
        }
        setIndeterminate(mIsIndeterminate);
        // Forces a first percent refresh so the label is filled before the dialog appears.
        onProgressChanged();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mSpace != null) {
            mSpace.setVisibility(View.GONE);
        }
        mIsStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsStarted = false;
    }

    public void setIndeterminate(boolean indeterminate) {
        // Applies to the bar once it exists, otherwise keeps the value for onCreate.
        if (mProgress != null) {
            mProgress.setIndeterminate(indeterminate);
        } else {
            mIsIndeterminate = indeterminate;
        }
    }

    public void setMax(int max) {
        if (mProgress != null) {
            mProgress.setMax(max);
            onProgressChanged();
        } else {
            mMax = max;
        }
    }

    @Override
    public void setMessage(CharSequence message) {
        // Once the views exist only horizontal style writes the message; before that it is stored
        // for onCreate.
        if (mProgress != null) {
            if (mProgressStyle == STYLE_HORIZONTAL) {
                mMessageView.setText(message);
            }
        } else {
            mMessage = message;
        }
    }

    public void setProgress(int value) {
        // Gated on the started state rather than on the bar existing, so values given before
        // onStart are stored in mProgressVal.
        if (mIsStarted) {
            if (mProgress != null) {
                mProgress.setProgress(value);
            }
            onProgressChanged();
        } else {
            mProgressVal = value;
        }
    }

    /**
     * onCreate reads the style, so changing it after creation builds no views or Handler.
     */
    public void setProgressStyle(int style) {
        mProgressStyle = style;
    }
}
