package com.android.mms.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.EditTextWithSmiley;

import safe.util.SafeInterfaceUtils;

/**
 * The editor over the whole screen: it starts with the text of the compose screen ("smsData")
 * and hands the text back when it closes ("full_screen_data"), with "full_screen_send_enable"
 * set when the user asked to send it. In a split screen, where no result comes back, the text
 * goes to the compose screen as a draft to save.
 */
public class MessageFullScreenFragment extends BaseComposeFragment implements View.OnClickListener {
    public static final String EXTRA_TEXT = "smsData";
    public static final String RESULT_TEXT = "full_screen_data";
    public static final String RESULT_SEND = "full_screen_send_enable";
    public static final String ACTION_SAVE_DRAFT = "com.hihonor.mms.saveDraft";

    private EditTextWithSmiley editor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_full_screen_fragment, container, false);
        editor = view.findViewById(R.id.full_screen_editor);
        Button send = view.findViewById(R.id.full_screen_send);
        Intent intent = getIntent();
        String text = SafeInterfaceUtils.getIntentStringExtra(intent, EXTRA_TEXT);
        if (text != null) {
            editor.setText(text);
            editor.setSelection(editor.getText().length());
        }
        boolean sendable = SafeInterfaceUtils.getIntentBooleanExtra(intent, "isSendMessageEnable", true)
                && !SafeInterfaceUtils.getIntentBooleanExtra(intent, "is_invalid_group_status", false);
        send.setEnabled(sendable);
        send.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.full_screen_send) {
            close(true);
        }
    }

    @Override
    public boolean onBackPressed() {
        close(false);
        return true;
    }

    private void close(boolean send) {
        Activity activity = getActivity();
        if (activity == null || editor == null) {
            return;
        }
        String text = editor.getText().toString();
        if (activity instanceof MessageFullScreenActivity) {
            Intent result = new Intent();
            result.putExtra(RESULT_TEXT, text);
            result.putExtra(RESULT_SEND, send);
            activity.setResult(Activity.RESULT_OK, result);
        } else {
            Intent draft = new Intent(ACTION_SAVE_DRAFT);
            draft.putExtra("is_groupchat", SafeInterfaceUtils.getIntentBooleanExtra(getIntent(), "is_groupchat", false));
            draft.putExtra(RESULT_TEXT, text);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(draft);
        }
        finishSelf(true);
    }
}
