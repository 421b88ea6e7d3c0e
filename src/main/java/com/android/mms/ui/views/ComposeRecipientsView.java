package com.android.mms.ui.views;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.mms.data.Recipients;
import com.hihonor.android.cust.HwCustUtils;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.HwRecipientsEditor;

import java.util.List;

import compose.TitleState;

/**
 * The recipients row of the compose screen for a new message: the editor where numbers and
 * contacts are typed. Once the conversation exists it closes, and the title names the recipients.
 */
public class ComposeRecipientsView extends LinearLayout {
    private HwRecipientsEditor recipientsEditor;

    private final TitleState titleState = new TitleState();

    private final HwCustComposeRecipientsView custView;

    private TextWatcher recipientsWatcher;

    public ComposeRecipientsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Object cust = HwCustUtils.createObj(HwCustComposeRecipientsView.class);
        custView = cust instanceof HwCustComposeRecipientsView ? (HwCustComposeRecipientsView) cust
                : new HwCustComposeRecipientsView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recipientsEditor = findViewById(R.id.recipients_editor);
    }

    public HwRecipientsEditor getRecipientsEditor() {
        return recipientsEditor;
    }

    /** Shows the editor for a new message, or hides it for a conversation that exists. */
    public void setRecipientsShown(boolean shown) {
        setVisibility(shown ? View.VISIBLE : View.GONE);
        if (shown) {
            recipientsEditor.requestFocus();
        }
    }

    public boolean isRecipientsShown() {
        return getVisibility() == View.VISIBLE;
    }

    /** The recipients can be changed: the editor is shown and takes input. */
    public boolean isRecipientsEnabled() {
        return isRecipientsShown() && recipientsEditor.isEnabled();
    }

    public void setRecipientsEditable(boolean editable) {
        recipientsEditor.setEnabled(editable);
    }

    /** The text typed after the last recipient becomes a recipient. */
    public void commitRecipients() {
        recipientsEditor.commitChip();
    }

    /** The names of the recipients follow their contacts again. */
    public void refreshRecipients() {
        recipientsEditor.updateRecipients();
        updateTitleState();
    }

    /**
     * The messages of the conversation were loaded: a conversation with messages keeps its
     * recipients, so the editor closes.
     */
    public void updateFromCursor() {
        commitRecipients();
        setRecipientsShown(false);
        updateTitleState();
    }

    public List<String> getRecipients() {
        return recipientsEditor.getNumbers();
    }

    public int getRecipientCount() {
        return getRecipients().size();
    }

    public void setRecipients(List<String> numbers) {
        recipientsEditor.setText("");
        for (String number : numbers) {
            recipientsEditor.append(number);
            recipientsEditor.commitChip();
        }
    }

    /** Told when the recipients are edited; null stops it. */
    public void setRecipientsWatcher(TextWatcher watcher) {
        if (recipientsWatcher != null) {
            recipientsEditor.removeTextChangedListener(recipientsWatcher);
        }
        recipientsWatcher = watcher;
        if (watcher != null) {
            recipientsEditor.addTextChangedListener(watcher);
        }
    }

    /** The title of the recipients edited so far. */
    public TitleState getTitleState() {
        return titleState;
    }

    private void updateTitleState() {
        List<String> numbers = getRecipients();
        Recipients recipients = Recipients.fromNumbers(numbers, false);
        titleState.setRecipientCount(numbers.size());
        titleState.setTitle(recipients.joinNames(", "));
        titleState.setSubtitle(recipients.formatNumbers());
        custView.checkUpdateTitle(recipientsEditor, R.id.recipients_editor, titleState);
    }
}
