package com.android.mms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hihonor.mms.R;

import java.util.List;

/**
 * A common phrase in the list of phrases that can be put in the editor.
 */
public class ComPhraseListItem extends LinearLayout {
    private TextView phraseView;

    public ComPhraseListItem(Context context) {
        super(context);
    }

    public ComPhraseListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        phraseView = findViewById(R.id.common_phrase_text);
    }

    /** Shows the phrase at the position of the list. */
    public void bindPhrase(List<CharSequence> phrases, int position) {
        if (phrases == null || position < 0 || position >= phrases.size()) {
            phraseView.setText("");
            return;
        }
        phraseView.setText(phrases.get(position));
    }
}
