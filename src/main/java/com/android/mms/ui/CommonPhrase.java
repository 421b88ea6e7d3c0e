package com.android.mms.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.mms.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The list of common phrases: the phrase tapped goes back to the compose screen that opened the
 * list, under the extra "COMMON_PHRASE", to be put into the message.
 */
public class CommonPhrase extends Activity {
    public static final String EXTRA_COMMON_PHRASE = "COMMON_PHRASE";

    private final List<CharSequence> phrases = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_phrase_activity);
        phrases.addAll(Arrays.asList(getResources().getTextArray(R.array.common_phrases)));
        CommonPhraseAdapter adapter = new CommonPhraseAdapter(this);
        adapter.setPhrases(phrases);
        adapter.setItemClickListener(this::onPhraseClicked);
        RecyclerView list = findViewById(R.id.common_phrase_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    private void onPhraseClicked(int position) {
        if (position < 0 || position >= phrases.size()) {
            return;
        }
        Intent result = new Intent();
        result.putExtra(EXTRA_COMMON_PHRASE, phrases.get(position));
        setResult(RESULT_OK, result);
        finish();
    }
}
