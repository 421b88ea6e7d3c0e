/*
 * Shows an RCS registration state inside a preference row and lets the user enter a phone number
 * to retry. onCreateView inflates the row and caches its status text, retry layout and progress
 * bar. updateViewStatus stores the state and posts the matching show*View call to the handler, and
 * onBindView replays the stored state on every bind. The retry button opens a dialog whose confirm
 * button stays disabled until the input passes updateConfirmButton; confirming passes the raw text
 * to the InputCallback set through setOnClickListener.
 */
package com.hihonor.rcs.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.preference.Preference;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;
import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;

import app.rcs2.RcsServiceCaller;

public class RcsRegisterPreferenceView extends Preference implements View.OnClickListener {
    private static final String TAG = "RcsRegisterPreferenceView";

    // Registration states shown by this preference.
    private static final int RCS_SETTING_STATUS_SUCCESS = 0;
    private static final int RCS_SETTING_STATUS_FAILED = 1;
    private static final int RCS_SETTING_STATUS_REGISTERING = 2;

    private HwTextView retryButton;
    private HwTextView statusView;
    private LinearLayout retryLayout;
    private HwProgressBar progressBar;
    /**
     * Starts as registering, so a row bound before any updateViewStatus call shows the progress
     * bar.
     */
    private int status = RCS_SETTING_STATUS_REGISTERING;
    private InputCallback listener;
    /**
     * new Handler() binds to the looper of the thread that constructs this preference, so posted
     * view updates run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Runs after every edit in the retry dialog, re-deciding whether confirm may be pressed.
     */
    private void updateConfirmButton(Editable s, Button btnConfirm) {
        if (btnConfirm == null) {
            return;
        }
        // TextUtils.isEmpty also covers null, so missing or empty text disables confirm before the
        // length check.
        if (TextUtils.isEmpty(s) || TextUtils.isEmpty(s.toString())) {
            btnConfirm.setEnabled(false);
            return;
        }
        // Accepted length runs from getNumMatch() to 15 characters, both inclusive, counted on
        // the raw text. If min were 7, "12345" disables confirm and "1234567" enables it, provided
        // isGlobalPhoneNumber accepts it.
        int min = RcsServiceCaller.getInstance().getNumMatch();
        int textLen = s.toString().length();
        if (!PhoneNumberUtils.isGlobalPhoneNumber(s.toString()) || textLen < min || textLen > 15) {
            btnConfirm.setEnabled(false);
        } else {
            btnConfirm.setEnabled(true);
        }
    }

    private void showFailedView() {
        if (statusView != null) {
            statusView.setText(R.string.rcs_register_setting_status_failed_desc);
            // progressBar and retryLayout are not checked separately; they come from the same
            // inflation as statusView in onCreateView.
            progressBar.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
        } else {
            CspLog.warn(TAG, "showFailedView but view not finish inflated");
        }
    }

    /**
     * Builds and shows the number-entry dialog. The confirm handler reads inputText when it is
     * clicked, not when the dialog is built. The cancel handler adds nothing to the default
     * dismissal.
     */
    private void showInputDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View inputView = LayoutInflater
                .from(getContext())
                .inflate(
                        R.layout.rcs_setting_preference_register_input_dialog,
                        null);
        HwEditText inputText =
                (HwEditText) inputView.findViewById(R.id.rcs_register_input_number);
        builder.setTitle(R.string.rcs_register_setting_input_number_dialog_title)
                .setView(inputView)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CspLog.info(TAG, "onInputDialogPositiveBtnClick");
                        if (listener != null) {
                            listener.onNumberInput(inputText.getText().toString());
                        }
                    }
                }).setNegativeButton(R.string.cancel_btn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create();
        // The positive button can only be fetched once the dialog is shown, so the enabling logic
        // below follows show().
        AlertDialog dialog = builder.show();
        if (inputText != null && dialog != null
                && dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // Confirm starts disabled for an empty field. The watcher then re-evaluates it on each
            // change, so pasted or typed text enables it only once it passes updateConfirmButton.
            if (inputText.getText() != null && TextUtils.isEmpty(inputText.getText().toString())) {
                button.setEnabled(false);
            }
            inputText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateConfirmButton(s, button);
                }
            });
        }
    }

    private void showRegisteringView() {
        if (statusView != null) {
            statusView.setText(R.string.rcs_register_setting_status_registering_desc);
            retryLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            CspLog.warn(TAG, "showRegisteringView but view not finish inflated");
        }
    }

    private void showSuccessView() {
        if (statusView != null) {
            statusView.setText(R.string.rcs_register_setting_status_success_desc);
            retryLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            CspLog.warn(TAG, "showSuccessView but view not finish inflated");
        }
    }

    /**
     * The state is recorded at once, but the view change, its log line and the switch all run
     * later on the handler's thread. Unknown values are logged as errors and leave the views as
     * they were. Example: updateViewStatus(1) shows the failed text and the retry layout and hides
     * the progress bar.
     */
    public void updateViewStatus(final int status) {
        this.status = status;
        handler.post(new Runnable() {
            @Override
            public void run() {
                CspLog.infoFormat(TAG, "updateViewStatus status = %{public}d", status);
                switch (status) {
                    case RCS_SETTING_STATUS_SUCCESS:
                        showSuccessView();
                        break;
                    case RCS_SETTING_STATUS_FAILED:
                        showFailedView();
                        break;
                    case RCS_SETTING_STATUS_REGISTERING:
                        showRegisteringView();
                        break;
                    default:
                        CspLog.error(TAG, "updateViewStatus error status %{public}d !", status);
                        break;
                }
            }
        });
    }

    /**
     * Reapplies the last recorded state on each bind. A state set before the views existed, when
     * the show*View methods only log a warning, therefore still shows once the row is bound.
     */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        updateViewStatus(status);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Only the retry button is registered with this listener, so any other id is ignored.
        if (v.getId() == R.id.retry_btn) {
            showInputDialog();
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        // The result of super is discarded; this inflated layout is the row's view.
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.rcs_setting_preference_register, null);
        statusView = (HwTextView) view.findViewById(R.id.register_status);
        retryButton = (HwTextView) view.findViewById(R.id.retry_btn);
        retryLayout = (LinearLayout) view.findViewById(R.id.retry_layout);
        progressBar = (HwProgressBar) view.findViewById(R.id.registering_progress);
        // These cached references are what the show*View methods test; until this runs they log a
        // warning instead of updating.
        retryButton.setOnClickListener(this);
        return view;
    }

    /**
     * Sets the InputCallback that receives the number confirmed in the retry dialog. With null,
     * confirm only closes the dialog.
     */
    public void setOnClickListener(InputCallback listener) {
        this.listener = listener;
    }

    /**
     * Receives the dialog text as typed, with no trimming or normalisation.
     */
    public interface InputCallback {
        void onNumberInput(String number);
    }

    public RcsRegisterPreferenceView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public RcsRegisterPreferenceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
